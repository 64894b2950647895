/*
 * Lists pickup stores near the user's location, lets the user pick one, and stores that choice in
 * AppCommon together with the location. On resume it reuses a known location; otherwise it asks
 * for location permission and starts Tencent location updates, whose first successful fix fills
 * the location and queries StoreApi. Tapping a row leaves through onBackPressed, which saves the
 * selected store and sets RESULT_STORE_SELECTED. The change-location and search screens report
 * back through onActivityResult. A returned location is kept for the next resume to reload, and a
 * store from search is saved and closes the screen.
 */
package com.dorvizo.casamiel.main.ui.store.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.store.CurrentLocationBean;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.home.activity.StoreDetailActivity;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.main.ui.store.adapter.TakeSelfStoreAdapter;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.LocationUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PermissionHelper;
import unnamed.SimpleApiCallback;
import unnamed.StoreApi;

public class SelectTakeSelfStoreActivity extends BaseActivity {

    private static final int MAX_STORE_COUNT = 15;

    /**
     * Result code set by saveSelectedStore for the launching screen.
     */
    public static int RESULT_STORE_SELECTED = 1001;

    private ImageButton backButton;
    private TextView currentLocationView;
    private TextView modifyButton;
    private LinearLayout searchLayout;
    private TextView searchView;
    private RecyclerView recyclerView;
    private View emptyView;

    private TencentLocationManager locationManager;
    private TencentLocationListener locationListener;
    private TencentLocationRequest locationRequest;

    /**
     * Null until AppCommon holds a saved location, a first fix arrives or the change-location
     * screen returns one; onResume and openSearchStore both branch on it.
     */
    private CurrentLocationBean currentLocation;

    private TakeSelfStoreAdapter storeAdapter;
    private List<StoreBean> stores;

    /**
     * Lets only the first successful fix fill the location and trigger a store query; it is never
     * reset, so later fixes on this screen do not reload stores.
     */
    private boolean firstLocate = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_take_self_store;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        currentLocationView = findViewById(R.id.tv_current_location);
        modifyButton = findViewById(R.id.tv_modify);
        searchLayout = findViewById(R.id.ll_search);
        searchView = findViewById(R.id.tv_search);
        recyclerView = findViewById(R.id.mRecycleView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(5.0F), RecyclerView.VERTICAL));

        // Inflated against the RecyclerView without attaching it, so its layout params suit the
        // list; the retry link is hidden on this screen.
        emptyView = getLayoutInflater().inflate(R.layout.item_empty_view, recyclerView, false);
        emptyView.findViewById(R.id.tv_refresh).setVisibility(View.GONE);

        locationManager = TencentLocationManager.getInstance(this);
        // Request allowing cached, direction and GPS results with an update interval of 1000;
        // startLocation registers it.
        locationRequest = TencentLocationRequest.create();
        locationRequest.setAllowCache(true);
        locationRequest.setAllowDirection(true);
        locationRequest.setAllowGPS(true);
        locationRequest.setInterval(1000);
    }

    @Override
    @SuppressLint("ResourceType")
    protected void initData() {
        currentLocation = AppCommon.getCurrentLocation();

        stores = new ArrayList<>();
        storeAdapter = new TakeSelfStoreAdapter(stores);
        storeAdapter.bindToRecyclerView(recyclerView);
        storeAdapter.setEmptyView(emptyView);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        modifyButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);

        recyclerView.addOnItemTouchListener(new SimpleClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The selection must be recorded before onBackPressed, because that method saves
                // the store at the adapter's selected position.
                storeAdapter.setSelectedPosition(position);
                onBackPressed();
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // ignore should do nothing.
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Both child actions skip a null item: the phone icon dials the store and the
                // detail icon opens StoreDetailActivity with the store under "data".
                StoreBean item = storeAdapter.getItem(position);
                switch (view.getId()) {
                    case R.id.iv_phone:
                        if (item != null) {
                            dialPhone(item.getPhone());
                        }
                        break;
                    case R.id.iv_detail:
                        if (item != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", item);
                            ActivityUtils.startActivityWithBundle(getSelf(), StoreDetailActivity.class, bundle);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                // ignore should do nothing.
            }
        });
    }

    /**
     * Null or empty numbers are ignored; the call and its permission are left to PermissionHelper.
     */
    private void dialPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        PermissionHelper.callPhone(getSelf(), phone);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.tv_modify:
                // Launched with 2001; onActivityResult treats a result code of 2001 as a returned
                // location.
                ActivityUtils.startActivityForResult(getSelf(), ChangeLocationActivity.class, 2001);
                break;
            case R.id.ll_search:
                openSearchStore();
                break;
            default:
                break;
        }
    }

    /**
     * Search needs coordinates, so without a current location this only shows a toast and opens
     * nothing.
     */
    private void openSearchStore() {
        if (currentLocation == null) {
            AppUtils.showToast(getSelf(), "请先选择收货地址");
        } else {
            Bundle bundle = new Bundle();
            bundle.putDouble("lat", currentLocation.getLatitude());
            bundle.putDouble("lng", currentLocation.getLongitude());
            ActivityUtils.startActivityForResultWithBundle(getSelf(), SearchStoreActivity.class, SearchStoreActivity.RESULT_CODE_SELECT_STORE, bundle);
        }
    }

    /**
     * Queries around the given coordinates with a fixed distance value of 5000. Results replace
     * the list through showStores, and errors go to AppUtils.handleErrorCode and leave the list
     * unchanged.
     */
    private void loadNearbyStores(double lat, double lng) {
        Map<String, Object> params = new HashMap<>();
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("distance", 5000);

        StoreApi.getInstance().getAllStores(getSelf(), params, true, new SimpleApiCallback<List<StoreBean>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                AppUtils.handleErrorCode(getSelf(), errorCode, errorMsg);
            }

            @Override
            public void onSuccess(List<StoreBean> data) {
                showStores(data);
            }
        });
    }

    /**
     * Clears the old selection because positions referred to the previous list, then scrolls back
     * to the top.
     */
    private void showStores(List<StoreBean> data) {
        stores.clear();
        if (data != null && !data.isEmpty()) {
            stores.addAll(data);
        }
        storeAdapter.clearSelection();
        recyclerView.smoothScrollToPosition(0);
    }

    private void requestLocationPermission() {
        // If granted, location updates start; if denied, the list is still filled by querying at
        // latitude 0 and longitude 0.
        PermissionHelper.requestPermissions(getSelf(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(List<String> noNeedPermissions) {
                startLocation();
            }

            @Override
            public void onDenied(List<String> notGrantedPermissions) {
                super.onDenied(notGrantedPermissions);
                loadNearbyStores(0, 0);
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Clears listeners held by LocationUtils and recreates the manager and listener when
     * stopLocation has nulled them, so this can run again after a pause. The return code is only
     * logged (0 registered, 1 device lacks requirements, 2 wrong manifest key, 3 native library
     * failed to load), and a failure is not retried.
     */
    private void startLocation() {
        LocationUtils.getInstance().removeAllListeners();
        if (locationManager == null) {
            locationManager = TencentLocationManager.getInstance(this);
        }

        if (locationListener == null) {
            locationListener = new LocationCallback();
        }

        LocationUtils.getInstance().registerListener(locationManager, locationListener);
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
        // With a known location the name is shown and stores reload on every resume. This also
        // picks up a location from the change-location screen, since onActivityResult runs before
        // onResume.
        if (currentLocation == null) {
            requestLocationPermission();
        } else {
            currentLocationView.setText(currentLocation.getName());
            loadNearbyStores(currentLocation.getLatitude(), currentLocation.getLongitude());
        }
    }

    @Override
    protected void onPause() {
        // Stops updates so no fix arrives while the screen is hidden; a later resume without a
        // location starts them again.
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
     * Nulling the manager and listener makes startLocation build fresh ones, and makes a second
     * call, as after onPause and then onDestroy, skip removeUpdates.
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
     * Saves the location together with the store so the two stay in step; currentLocation may be
     * null here.
     */
    private void saveSelectedStore(StoreBean data) {
        AppCommon.setCurrentStore(data);
        AppCommon.setCurrentLocation(currentLocation);
        setResult(RESULT_STORE_SELECTED);
    }

    /**
     * Every exit through back, including the back button and a row tap, saves whatever the adapter
     * reports at its selected position, even when no row was tapped.
     */
    @Override
    public void onBackPressed() {
        if (storeAdapter != null) {
            saveSelectedStore(storeAdapter.getItem(storeAdapter.getSelectedPosition()));
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing title or address stays empty and missing coordinates stay 0; extras holding
        // only lat and lng give an unnamed location at those coordinates. Stores are not reloaded
        // here; the onResume that follows does it.
        if (resultCode == 2001) {
            if (data == null) {
                return;
            }

            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }

            String shopName = "";
            String shopAddress = "";
            if (bundle.containsKey("title")) {
                shopName = bundle.getString("title");
            }

            if (bundle.containsKey("address")) {
                shopAddress = bundle.getString("address");
            }

            double latitude = 0;
            if (bundle.containsKey("lat")) {
                latitude = bundle.getDouble("lat");
            }

            double longitude = 0;
            if (bundle.containsKey("lng")) {
                longitude = bundle.getDouble("lng");
            }

            if (currentLocation == null) {
                currentLocation = new CurrentLocationBean();
            }

            currentLocation.setName(shopName);
            currentLocation.setDetailAddress(shopAddress);
            currentLocation.setLatitude(latitude);
            currentLocation.setLongitude(longitude);
            return;
        }

        // A store chosen in search is saved and the screen is finished directly with the custom
        // animation, bypassing onBackPressed so the adapter's selection does not overwrite it.
        if (resultCode == SearchStoreActivity.RESULT_CODE_SELECT_STORE) {
            if (data == null) {
                return;
            }

            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }

            StoreBean store = (StoreBean) bundle.getSerializable(SearchStoreActivity.EXTRA_DATA);
            saveSelectedStore(store);
            finish();
            overridePendingTransition(R.anim.finish_in, R.anim.finish_out);
            return;
        }
    }

    private class LocationCallback implements TencentLocationListener {
        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int errorCode, String reason) {
            // Moves the work to the UI thread because handleLocation updates views and shared
            // fields.
            runOnUiThread(() -> handleLocation(errorCode, tencentLocation, reason));
        }

        /**
         * Status codes are only logged with a label; status 2, a denied permission, also shows a
         * toast asking the user to enable it.
         */
        @Override
        public void onStatusUpdate(String name, int status, String desc) {
            String des = "";
            switch (status) {
                case 0:
                    des = "模块关闭";
                    break;
                case 1:
                    des = "模块开启";
                    break;
                case 2:
                    des = "权限被禁止";
                    AppUtils.showToast(getSelf(), "系统已禁止使用定位权限,请开启。");
                    break;
                case 3:
                    des = "GPS可用，代表GPS开关打开，且搜星定位成功";
                    break;
                case 4:
                    des = "GPS不可用，可能 gps 权限被禁止或无法成功搜星";
                    break;
                case 5:
                    des = "位置信息开关关闭，在android M系统中，此时禁止进行wifi扫描";
                    break;
                default:
                    break;
            }
            LogUtils.debug(logTag + " location", "location status:" + status + ", " + desc + " " + des);
        }

        /**
         * On success the first fix fills currentLocation and the label and loads stores, and every
         * success then stops updates. On failure a toast shows the reason and updates stay
         * registered, so a later fix can still succeed.
         */
        private void handleLocation(int errorCode, TencentLocation tencentLocation, String reason) {
            if (errorCode == 0) {
                if (firstLocate) {
                    // First location.
                    firstLocate = false;
                    // Fill location.
                    currentLocationView.setText(tencentLocation.getName());
                    if (currentLocation == null) {
                        currentLocation = new CurrentLocationBean();
                    }
                    currentLocation.setLatitude(tencentLocation.getLatitude());
                    currentLocation.setLongitude(tencentLocation.getLongitude());
                    currentLocation.setName(tencentLocation.getName());
                    currentLocation.setDetailAddress(tencentLocation.getAddress());

                    loadNearbyStores(tencentLocation.getLatitude(), tencentLocation.getLongitude());
                }
                stopLocation();
            } else {
                AppUtils.showToast(getSelf(), "定位失败，失败原因：" + reason + "。请重新定位");
            }
        }
    }

}
