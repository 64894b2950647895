/*
 * Lists takeout stores near a location, one page at a time, and sends the chosen store on to
 * TakeOutActivity. The location comes from the launch extras, from the address picker via
 * onActivityResult, or from a single Tencent location fix once permission is granted; onResume
 * copies it into latitude and longitude and calls autoRefresh. The refresh and load-more callbacks
 * set the refreshing flag and the loading guard, then run StoreLoadTask, which finishes on the
 * main thread by calling reloadFirstPage or requestStores. requestStores sends the coordinates and
 * pageIndex to WaiMaiApi, onStoresLoaded clears or appends storeList and advances pageIndex, and
 * the callback's onFinish clears loading. Location updates are removed in onPause, in onDestroy
 * and after each successful fix.
 */
package com.dorvizo.casamiel.main.ui.takeout.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.SimpleClickListener;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.CurrentLocationBean;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.home.activity.StoreDetailActivity;
import com.dorvizo.casamiel.main.ui.recycleview.CustomDecoration;
import com.dorvizo.casamiel.main.ui.store.activity.ChangeLocationActivity;
import com.dorvizo.casamiel.main.ui.takeout.adapter.TakeOutStoreAdapter;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.LocationUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import unnamed.PermissionHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import unnamed.SimpleApiCallback;
import unnamed.WaiMaiApi;

public class SelectTakeOutStoreActivity extends BaseActivity {

    public static final int ACTIVITY_REQUEST_CODE = 1;

    public static int REQUEST_CODE_SEARCH = 1001;

    /**
     * Extra key under which a caller passes a serializable CurrentLocationBean; when it is
     * present, onResume uses that address directly and never asks for the device location.
     */
    public static String LOCATION_KEY = "location";

    /**
     * Sent as pageSize with every store request. A page counts as the last only when a load-more
     * returns an empty list, not when it returns fewer than this.
     */
    private static final int PAGE_SIZE = 20;

    private ImageButton backButton;
    private LinearLayout searchLayout;

    private TextView currentLocationText;
    private TextView searchText;
    private RecyclerView recyclerView;
    private View emptyView;
    private SmartRefreshLayout refreshLayout;

    /**
     * Set once a StoreLoadTask is started and cleared in the request's onFinish; while it is true,
     * refreshData and loadMore ignore further pulls.
     */
    private boolean loading;
    /**
     * 1-based number of the next page to request; reloadFirstPage resets it to 1, and it grows
     * only when a page returns at least one store.
     */
    private long pageIndex = 1;
    /**
     * True for a pull-to-refresh (replace the list), false for load-more (append); StoreLoadTask
     * and onStoresLoaded read it later, so it must be set before the task runs.
     */
    private boolean refreshing = true;
    private List<StoreBean> storeList;
    private TakeOutStoreAdapter adapter;
    /**
     * Address the stores are listed around; null until the launch extras, the first location fix
     * or the address picker supply it. openSearch will not run while it is null.
     */
    private CurrentLocationBean currentLocation;
    private int fromType = 0;
    /**
     * Only the first successful fix is applied to the screen; nothing sets this back to true, so
     * later fixes in this activity instance only stop updates.
     */
    private boolean firstLocation = true;

    /**
     * Coordinates sent with each store request; they stay 0 if location permission is denied and
     * no address was passed in, so any request made then uses 0,0.
     */
    private double latitude = 0d;
    private double longitude = 0d;
    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;
    private LocationListener locationListener;

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        currentLocationText = findViewById(R.id.tv_current_location);
        searchLayout = findViewById(R.id.ll_search);
        searchText = findViewById(R.id.tv_search);
        recyclerView = findViewById(R.id.mRecycleView);
        refreshLayout = findViewById(R.id.mRefreshLayout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new CustomDecoration(this, 1, R.drawable.recyclerview_divider,
                DensityUtils.dp2px(8.0F), DensityUtils.dp2px(8.0F)));
        // Inflated against the RecyclerView so it gets matching layout params, but not attached;
        // initData hands it to the adapter, and its refresh button is hidden here.
        emptyView = getLayoutInflater().inflate(R.layout.item_empty_view, recyclerView, false);
        emptyView.findViewById(R.id.tv_refresh).setVisibility(View.GONE);

        // Only the manager and the request are built here; updates start in startLocation.
        // stopLocation nulls the manager, so startLocation fetches it again.
        locationManager = TencentLocationManager.getInstance(this);
        locationRequest = TencentLocationRequest.create();
        locationRequest.setAllowCache(true);  //设置是否允许使用缓存定位
        locationRequest.setAllowDirection(true); //是否返回设备朝向
        locationRequest.setAllowGPS(true); //设置是否允许使用 GPS
        locationRequest.setInterval(1000); //设置进行位置监听的时间间隔，单位为毫秒
    }

    @SuppressLint("ResourceType")
    @Override
    protected void initData() {
        // Both extras are optional; without LOCATION_KEY the screen falls back to locating the
        // device in onResume.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("from")) {
                fromType = bundle.getInt("from");
            }
            if (bundle.containsKey(LOCATION_KEY)) {
                currentLocation = (CurrentLocationBean) bundle.getSerializable(LOCATION_KEY);
            }
        }
        // onStoresLoaded edits storeList in place and then calls notifyDataSetChanged on this
        // adapter.
        storeList = new ArrayList<>();
        adapter = new TakeOutStoreAdapter(storeList);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(emptyView);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        currentLocationText.setOnClickListener(this);
        searchLayout.setOnClickListener(this);

        // Pull-down goes to refreshData and pull-up to loadMore; the casts decide which listener
        // type each method reference becomes.
        refreshLayout.a((OnRefreshListener) this::refreshData);
        refreshLayout.a((OnLoadMoreListener) this::loadMore);

        //recycle点击
        recyclerView.addOnItemTouchListener(new SimpleClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // Items are read from the adapter by position; openTakeOut ignores a null store.
                StoreBean storeBean = (StoreBean) adapter.getItem(position);
                openTakeOut(storeBean);
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter quickAdapter, View view, int position) {
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter quickAdapter, View view, int position) {
                StoreBean storeBean = (StoreBean) adapter.getItem(position);
                // Only the detail and phone icons are handled, and each case skips a null store;
                // other child views fall through.
                switch (view.getId()) {
                    case R.id.iv_detail:
                        if (storeBean != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", storeBean);
                            ActivityUtils.startActivityWithBundle(getSelf(), StoreDetailActivity.class, bundle);
                        }
                        break;
                    case R.id.iv_phone:
                        if (storeBean != null) {
                            callPhone(storeBean.getPhone());
                        }
                        break;
                }
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter quickAdapter, View view, int position) {
            }
        });
    }

    /**
     * Starts a first-page load unless a request is already running. loading is set after execute,
     * but still before the task can finish, because onPostExecute is posted to this same main
     * thread.
     */
    private void refreshData(RefreshLayout refreshLayout) {
        if (!loading) {
            this.refreshing = true;
            new StoreLoadTask().execute();
            loading = true;
        }
    }

    /**
     * Same guard as refreshData, but with refreshing false, so StoreLoadTask requests the current
     * pageIndex and onStoresLoaded appends the result.
     */
    private void loadMore(RefreshLayout refreshLayout) {
        if (!loading) {
            this.refreshing = false;
            new StoreLoadTask().execute();
            loading = true;
        }
    }

    // 拨打电话
    private void callPhone(String phone) {
        // TextUtils.isEmpty also covers null, so PermissionHelper only ever gets a non-empty
        // number.
        if (TextUtils.isEmpty(phone)) return;
        PermissionHelper.callPhone(getSelf(), phone);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.tv_current_location:
                // The picker is started with 2001, and onActivityResult matches 2001 against the
                // result code the picker returns.
                ActivityUtils.startActivityForResult(this, ChangeLocationActivity.class, 2001);
                break;
            case R.id.ll_search:
                openSearch();
                break;
        }
    }

    private void openSearch() {
        // Search needs a centre point, so it waits until currentLocation exists. The coordinates
        // go out as lat and lng, and the request code is the search screen's resultCode, which
        // onActivityResult matches.
        if (currentLocation == null) {
            AppUtils.showToast(this, "请先选择地址");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putDouble("lat", this.currentLocation.getLatitude());
        bundle.putDouble("lng", this.currentLocation.getLongitude());
        ActivityUtils.startActivityForResultWithBundle(this, SearchWaimaiStoreActivity.class,
                SearchWaimaiStoreActivity.resultCode, bundle);
    }

    /**
     * Resets paging to page 1 in replace mode before requesting, so a refresh after several
     * load-mores asks for page 1 again instead of the next page.
     */
    public void reloadFirstPage() {
        pageIndex = 1;
        refreshing = true;
        requestStores();
    }

    private void requestStores() {
        Map<String, Object> map = new HashMap<>();
        map.put("lat", latitude);
        map.put("lng", longitude);
        map.put("pageIndex", pageIndex);
        map.put("pageSize", PAGE_SIZE);
        // storeName is sent empty, so the request is for stores by position only, not by name.
        map.put("storeName", "");
        WaiMaiApi.getInstance().getAllStoresByName(this, map, true, new SimpleApiCallback<List<StoreBean>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // An error leaves storeList and pageIndex unchanged, so the next load-more asks
                // for the same page again.
                AppUtils.handleErrorCode(SelectTakeOutStoreActivity.this, errorCode, errorMsg);
            }

            @Override
            public void onSuccess(List<StoreBean> rs) {
                onStoresLoaded(rs);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clearing loading here unblocks refreshData and loadMore; the refresh layout's c
                // and d methods are then called.
                loading = false;
                refreshLayout.c();
                refreshLayout.d();
            }
        });
    }

    /**
     * Example: a refresh at pageIndex 1 that returns 20 stores gives 20 items and pageIndex 2; a
     * load-more that returns 5 gives 25 items and pageIndex 3; a further load-more that returns an
     * empty or null list keeps 25 items and pageIndex 3 and calls f on the refresh layout. An
     * empty refresh clears the list, so the adapter shows its empty view.
     */
    private void onStoresLoaded(List<StoreBean> rs) {
        if (refreshing) {
            storeList.clear();
        }
        if (rs != null && !rs.isEmpty()) {
            storeList.addAll(rs);
            pageIndex += 1;
        } else if (!refreshing) {//加载更多没有数据
            refreshLayout.f();
        }
        adapter.notifyDataSetChanged();
    }

    // 请求定位权限
    private void requestLocationPermission() {
        // Asks for both fine and coarse location. If they are granted, startLocation runs; if
        // denied, autoRefresh runs with whatever coordinates are already held.
        PermissionHelper.requestPermissions(this,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        startLocation();
                    }

                    @Override
                    public void onDenied(List<String> permissionsDenied) {
                        super.onDenied(permissionsDenied);
                        autoRefresh();
                    }
                },
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    // 开始定位
    private void startLocation() {
        // Listeners left in LocationUtils are cleared first, and the manager is fetched again if
        // stopLocation nulled it, so this can run again after onPause.
        LocationUtils.getInstance().removeAllListeners();
        if (locationManager == null) {
            locationManager = TencentLocationManager.getInstance(this);
        }

        if (locationListener == null) {
            locationListener = new LocationListener();
        }
        LocationUtils.getInstance().registerListener(locationManager, locationListener);

        // The returned code only selects the debug message below. Updates arrive at the 1000 ms
        // interval set on locationRequest until stopLocation removes them.
        int error = locationManager.requestLocationUpdates(locationRequest, locationListener);
        switch (error) {
            case 0:
                LogUtils.debug(logTag + " location", "成功注册监听器");
                break;
            case 1:
                LogUtils.debug(logTag + " location", "设备缺少使用腾讯定位服务需要的基本条件");
                break;
            case 2:
                LogUtils.debug(logTag + " location", "manifest 中配置的 key 不正确");
                break;
            case 3:
                LogUtils.debug(logTag + " location", "自动加载libtencentloc.so失败");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onActivityResult, so an address picked in ChangeLocationActivity is
        // shown and used here. With no address yet, the device location is requested instead.
        // Every resume with an address calls autoRefresh again.
        if (currentLocation == null) {
            requestLocationPermission();
        } else {
            currentLocationText.setText(currentLocation.getName());
            latitude = currentLocation.getLatitude();
            longitude = currentLocation.getLongitude();
            autoRefresh();
        }
    }

    @Override
    protected void onPause() {
        // Location updates are removed whenever the screen leaves the foreground; onResume starts
        // them again only while currentLocation is still null.
        stopLocation();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        stopLocation();
        super.onDestroy();
    }

    /**
     * Runs from onPause, onDestroy and after a fix. The null checks skip work already done, and
     * nulling the manager and listener makes startLocation build fresh ones.
     */
    private void stopLocation() {
        LocationUtils.getInstance().removeAllListeners();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
        if (locationListener != null) {
            locationListener = null;
        }
    }

    /**
     * Does nothing if the layout is null; only the layout's h method is called, and no paging
     * state is touched here.
     */
    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.h();
        }
    }

    /**
     * The chosen store goes under the "store" key; both a list tap and a search result end up
     * here.
     */
    private void openTakeOut(StoreBean storeBean) {
        if (storeBean == null) return;
        Bundle bundle = new Bundle();
        bundle.putSerializable("store", storeBean);
        ActivityUtils.startActivityWithBundleAndFinish(this, TakeOutActivity.class, bundle, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Receives Tencent location callbacks and hands them to the main thread through runOnUiThread,
     * since handleLocation updates views and fields the rest of the activity uses.
     */
    private class LocationListener implements TencentLocationListener {

        public void onLocationChanged(TencentLocation location, int errorNo, String reason) {
            runOnUiThread(() -> handleLocation(errorNo, location, reason));
        }

        /**
         * Status codes only choose a description for the debug log; status 2 also shows a toast
         * asking the user to enable the location permission.
         */
        public void onStatusUpdate(String name, int status, String statusDesc) {
            String desc = "";
            switch (status) {
                case 0:
                    desc = "模块关闭";
                    break;
                case 1:
                    desc = "模块开启";
                    break;
                case 2:
                    desc = "权限被禁止";
                    AppUtils.showToast(SelectTakeOutStoreActivity.this, "系统已禁止使用定位权限,请开启。");
                    break;
                case 3:
                    desc = "GPS可用，代表GPS开关打开，且搜星定位成功";
                    break;
                case 4:
                    desc = "GPS不可用，可能 gps 权限被禁止或无法成功搜星";
                    break;
                case 5:
                    desc = "位置信息开关关闭，在android M系统中，此时禁止进行wifi扫描";
                    break;
            }
            LogUtils.debug(logTag + " location", "location status:" + status + ", " + statusDesc + " " + desc);
        }

        private void handleLocation(int errorNo, TencentLocation location, String reason) {
            // On the first successful fix, currentLocation, the coordinates and the label are
            // filled and autoRefresh is called; updates are then stopped after every success. A
            // failure only shows a toast with the reason, and updates keep coming, so a later fix
            // can still succeed.
            if (errorNo == 0) {
                if (firstLocation) {
                    firstLocation = false;
                    currentLocationText.setText(location.getName());
                    if (currentLocation == null) {
                        currentLocation = new CurrentLocationBean();
                    }
                    currentLocation.setLatitude(location.getLatitude());
                    currentLocation.setLongitude(location.getLongitude());
                    currentLocation.setName(location.getName());
                    currentLocation.setDetailAddress(location.getAddress());

                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    autoRefresh();
                }
                stopLocation();
            } else {
                // 位置获取失败
                AppUtils.showToast(SelectTakeOutStoreActivity.this,
                        "定位失败，失败原因：" + reason + "。请重新定位");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch is picked by result code, not request code: 2001 is what the address picker
        // returns, and the search screen returns its own resultCode.
        if (resultCode == 2001) {
            if (data != null) {// 更换地址后的回调
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String title = "";
                    String address = "";
                    // Missing keys keep the defaults "" and 0.0. Only currentLocation is updated
                    // here; onResume then copies it into latitude and longitude and calls
                    // autoRefresh.
                    double lat = 0.00d;
                    double lng = 0.00d;
                    if (bundle.containsKey("title")) {
                        title = bundle.getString("title");
                    }
                    if (bundle.containsKey("address")) {
                        address = bundle.getString("address");
                    }
                    if (bundle.containsKey("lat")) {
                        lat = bundle.getDouble("lat");
                    }
                    if (bundle.containsKey("lng")) {
                        lng = bundle.getDouble("lng");
                    }
                    if (currentLocation == null) {
                        currentLocation = new CurrentLocationBean();
                    }
                    currentLocation.setName(title);
                    currentLocation.setDetailAddress(address);
                    currentLocation.setLatitude(lat);
                    currentLocation.setLongitude(lng);
                }
            }
        } else if (resultCode == SearchWaimaiStoreActivity.resultCode){
            if (data != null) {
                // 搜索完成 选择之后
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // A null store in the search result is ignored by openTakeOut.
                    StoreBean storeBean = (StoreBean) bundle.getSerializable(SearchWaimaiStoreActivity.dataKey);
                    openTakeOut(storeBean);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_take_out_store;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    /**
     * doInBackground does no work and returns null. The task only moves the request into
     * onPostExecute on the main thread, where refreshing decides between a first-page reload and
     * the next page.
     */
    private class StoreLoadTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            onTaskFinished(strings);
        }

        protected void onTaskFinished(String[] strings) {
            // refreshing is read when the task finishes, not when it starts; both happen on the
            // main thread, and the loading guard keeps another pull from changing the flag in
            // between.
            if (refreshing) {
                reloadFirstPage();
            } else {
                requestStores();
            }
            super.onPostExecute(strings);
        }
    }

}
