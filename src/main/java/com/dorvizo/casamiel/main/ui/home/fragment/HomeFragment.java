/*
 * Builds the home screen as one RecyclerView whose sections come from a vlayout DelegateAdapter
 * holding, in order, a banner carousel, a grid of three shortcut entries, a hot section of booth
 * banners and a nearby-store map. initView sets up the list and creates delegateAdapter, which
 * initData then needs when it builds the section adapters, so initView must run first. onRefresh
 * starts RefreshTask, whose main-thread callback reaches loadAllData; each StoreApi or
 * SystemVersionApi callback then writes into a shared list or into HotAdapter. A one-shot Tencent
 * location fix, started only after the location permission is granted, feeds the map section and
 * then tears its listener down. Clicks open other screens, and the QR scanner's result goes to
 * ShopQrCodeHelper.
 */
package com.dorvizo.casamiel.main.ui.home.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.google.gson.Gson;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.common.BannerLinkHelper;
import com.dorvizo.casamiel.common.ShopQrCodeHelper;
import com.dorvizo.casamiel.main.dialog.ChildrensDayDialog;
import com.dorvizo.casamiel.main.modle.bean.home.NearbyStoreBean;
import com.dorvizo.casamiel.main.modle.bean.home.SubBean;
import com.dorvizo.casamiel.main.modle.bean.store.BannerInfoBean;
import com.dorvizo.casamiel.main.modle.bean.store.StoreProductBean;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.countrysend.activity.QGSStoreActivity;
import com.dorvizo.casamiel.main.ui.groupon.activity.GrouponHomeActivity;
import com.dorvizo.casamiel.main.ui.happiness.activity.HappyTreeCircleActivity;
import com.dorvizo.casamiel.main.ui.home.activity.CakeStoreActivity;
import com.dorvizo.casamiel.main.ui.home.activity.MainActivity;
import com.dorvizo.casamiel.main.ui.home.adapter.BannerAdapter;
import com.dorvizo.casamiel.main.ui.home.adapter.HotAdapter;
import com.dorvizo.casamiel.main.ui.home.adapter.MapAdapter;
import com.dorvizo.casamiel.main.ui.home.adapter.ProductAdapter;
import com.dorvizo.casamiel.main.ui.home.adapter.SubAdapter;
import com.dorvizo.casamiel.main.ui.my.activity.ExchangeCouponActivity;
import com.dorvizo.casamiel.main.ui.takeout.activity.SelectTakeOutStoreActivity;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.LocationUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.LatLng;
import com.yanzhenjie.permission.runtime.Permission;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import unnamed.PermissionHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import unnamed.StoreApi;
import unnamed.SystemVersionApi;

@SuppressWarnings({"FieldCanBeLocal", "ConstantConditions", "unused", "UnusedAssignment", "UseCompatLoadingForDrawables"})
public class HomeFragment extends BaseFragment {

    private String mLogTag = "HomeFragment";

    private LinearLayout ll_scan;
    private LinearLayout ll_discovery;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecycleView;
    private Button btn_happytree;              // 快乐树按钮

    private BannerAdapter mBannerAdapter;
    private HotAdapter mHotAdapter;
    private SubAdapter mSubAdapter;
    private ProductAdapter adapter;
    private MapAdapter mapAdapter;

    private DelegateAdapter delegateAdapter;
    private List<DelegateAdapter.Adapter> adapters;

    // Ties startScan to onActivityResult; only results carrying this request code are treated as
    // scan output.
    private static final int REQUEST_CODE_SCAN = 111;
    private TencentLocationListener locationListener;
    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;

    // Set to true at start, by onRefresh and by forceReload; reloadIfNeeded reaches loadAllData
    // whichever value it holds.
    private boolean isRefreshOnStart = true;
    // Guards onRefresh against starting a second RefreshTask. It is set once a task starts and
    // cleared in the onFinish of the banner request and of every section request, so the first of
    // those to finish lets a new refresh through.
    private boolean loading;
    private boolean dataRequested;             // 是否已触发过首次刷新

    // loadBanners clears and refills this list in place rather than replacing it, then notifies
    // mBannerAdapter, which was built with this list.
    private List<BannerInfoBean> banners;
    private List<SubBean> subItems;
    private List<StoreProductBean.ProductListBean> products;

    // Created by showStoreDialog on first use and reused afterwards.
    private ChildrensDayDialog dialog;

    private static final boolean enableScan = true;         // 是否允许扫描
    private static final boolean enableDiscovery = true;    // 是否允许发现
    private static final boolean enableHappyTree = true;    // 是否允许快乐树
    private static final boolean enableLocation = true;     // 是否允许定位

    private static final boolean debugMode = false;

    private static final boolean verboseLog = false;        // 是否打印详细日志


    // Parallel to labels: initData reads icons[i] for each index of labels, so icons needs at
    // least as many entries as labels or that loop throws ArrayIndexOutOfBoundsException. The
    // index here is also the position onSubItemClick receives.
    private int [] icons = { // 宫格图标
            R.drawable.icon_store_cake,
            R.drawable.icon_home_qunguosong,
            R.drawable.icon_home_waimai,
    };

    private String [] labels = { // 宫格标签
            "蛋糕预定",
            "全国送",
            "外卖",
    };

    // 热门区块的展位 key，按下标对应 HotAdapter 中的位置
    private String [] sectionKeys = new String [] {
          "DXqzq6", "JEBkjc", "zTUBMb", "Ycf7UI", "ZbpFXX", "Y14dMt"
    };

    // Bound to the main looper, so the location results and the delayed relayout it runs touch
    // views on the UI thread whatever thread posted them.
    final Handler handler = new Handler(Looper.getMainLooper());
    private boolean pending = false;

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(View view) {
        ll_scan = view.findViewById(R.id.ll_scan);
        ll_discovery = view.findViewById(R.id.ll_discovery);
        mRefreshLayout = view.findViewById(R.id.mRefreshLayout);
        mRecycleView = view.findViewById(R.id.mRecycleView);
        btn_happytree = view.findViewById(R.id.btn_happytree); // 快乐树按钮

        // 设置刷新参数
        mRefreshLayout.c(true);
        mRefreshLayout.b(false);
        mRefreshLayout.b(R.color.transparent, R.color.white);

        //创建VirtualLayoutManager对象
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
        //设置给RecyclerView
        mRecycleView.setLayoutManager(layoutManager);

        //创建RecycledViewPool并设置各ViewType的缓存数量
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        mRecycleView.setRecycledViewPool(viewPool);
        // Each cap limits how many recycled holders of one view type the shared pool keeps; types
        // 1, 5 and 7 may keep up to ten, types 0, 3 and 6 only one.
        viewPool.setMaxRecycledViews(0, 1);
        viewPool.setMaxRecycledViews(1, 10);
        viewPool.setMaxRecycledViews(3, 1);
        viewPool.setMaxRecycledViews(6, 1);
        viewPool.setMaxRecycledViews(7, 10);
        viewPool.setMaxRecycledViews(5, 10);

        // Uses the same VirtualLayoutManager instance given to the RecyclerView; the section
        // adapters are added later in initData.
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        mRecycleView.setAdapter(delegateAdapter);
    }


    @Override
    protected void initListener() {
        // Registers the fragment itself as the click listener of the three views whose ids
        // onViewClick switches on.
        ll_scan.setOnClickListener(this);
        ll_discovery.setOnClickListener(this);
        btn_happytree.setOnClickListener(this);
        mRefreshLayout.a((OnRefreshListener) this::onRefresh);
    }

    // Ignores the call while a refresh is running. Otherwise it launches RefreshTask, whose
    // onPostExecute calls reloadIfNeeded on the main thread, and sets loading so further calls are
    // dropped until a booth request finishes.
    private void onRefresh(RefreshLayout event) {
        if (!loading) {
            isRefreshOnStart = true;
            new RefreshTask(HomeFragment.this).execute();
            loading = true;
        }
    }

    // Holds the fragment only weakly so a pending task does not keep it alive; if the fragment has
    // been collected by onPostExecute, no reload happens. The background step returns null, and
    // onPostExecute does not read the result.
    private static class RefreshTask extends AsyncTask<Void, Void, String []> {
        private WeakReference<HomeFragment> fragmentRef;

        RefreshTask(HomeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            HomeFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.reloadIfNeeded();
            }
            super.onPostExecute(result);
        }
    }

    @Override
    protected void initData() {
        // The add calls below fix the section order: banner, grid, hot section, map.
        adapters = new LinkedList<>();
        locationRequest = TencentLocationRequest.create();

        // banner
        banners = new ArrayList<>();
        mBannerAdapter = new BannerAdapter(getActivity(), new LinearLayoutHelper() , banners);
        mBannerAdapter.setOnBannerClickListener2(this::onBannerClick);
        adapters.add(mBannerAdapter);

        // sub items
        subItems = new ArrayList<>();
        // Builds one grid entry per label, pairing icons[i] with labels[i]; with three labels this
        // yields three entries.
        for (int i = 0; i < labels.length; i++) {
            SubBean bean = new SubBean(icons[i], labels[i]);
            subItems.add(bean);
        }
        // Four spans per row with three entries, so the shortcuts fit in a single row; padding is
        // 10 dp on top and 15 dp at the bottom, converted to pixels.
        GridLayoutHelper spanConfig = new GridLayoutHelper(4);
        spanConfig.setPadding(0, DensityUtils.dp2px(10.0F), 0, DensityUtils.dp2px(15.0F));
        mSubAdapter = new SubAdapter(getActivity(), spanConfig, subItems);
        adapters.add(mSubAdapter);
        mSubAdapter.setOnSubItemClickListener(this::onSubItemClick);

        // hot view
        mHotAdapter = new HotAdapter(getActivity(), new LinearLayoutHelper());
        adapters.add(mHotAdapter);
        mHotAdapter.setListener(new HotAdapter.HotItemListener() {
            @Override
            public void onBannerClick(int pos, BannerInfoBean bean) {
                // Slot 2 always opens GrouponHomeActivity and ignores bean; slots 0, 1, 3, 4 and 5
                // open the banner's link only when a bean is present, so tapping an unfilled slot
                // does nothing. Any other position is ignored.
                switch (pos) {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                        if (null != bean) {
                            BannerLinkHelper.openBanner(getActivity(), bean);
                        }
                        break;
                    case 2:
                        ActivityUtils.startActivity(getActivity(), GrouponHomeActivity.class);
                        break;
                }
            }

            @Override
            public void onLiuyiClick() {
                // Same page that onDialogConfirm opens; the two literals must change together.
                String url = "https://api.bakery.example/web/index.html";
                AppCommon.openChildrensDay(getActivity(), url);
            }

            @Override
            public void onHappyTreeClick() {
                openHappyTree();
            }

            @Override
            public void onExchangeClick() {
                ExchangeCouponActivity.launch(getActivity(), "");
            }
        });

        // map
        mapAdapter = new MapAdapter(getActivity(), new LinearLayoutHelper());
        // The fix arrives later in handleLocation, which writes to mapAdapter, so mapAdapter is
        // created just before. loadData asks again each time the fragment qualifies as visible.
        requestLocationPermission();
        adapters.add(mapAdapter);
        mapAdapter.setOnItemClickListener(this::onMapItemClick);

        delegateAdapter.b(adapters);

        // 延迟一秒后重新布局
        handler.postDelayed(this::relayout, 1000);
    }

    private void onBannerClick(int pos, BannerInfoBean bean) {
        BannerLinkHelper.openBanner(getActivity(), bean);
    }

    // position indexes subItems, so it follows the order of labels; a position without a case does
    // nothing.
    private void onSubItemClick(View view, int position) {
        switch (position) {
            case 0: // 蛋糕预定
                ActivityUtils.startActivity(getActivity(), CakeStoreActivity.class);
                break;
            case 1: // 全国送
                openQgsStore();
                break;
            case 2: // 外卖
                openTakeOutStore();
                break;
        }
    }

    // Ignores view and position: any tap on the map section switches the host to its nearby-store
    // tab.
    private void onMapItemClick(View view, int position) {
        openNearbyStore();
    }

    // Runs once, 1000 ms after initData, through the main-thread handler; it only asks the
    // RecyclerView for a new layout pass.
    private void relayout() {
        mRecycleView.requestLayout();
    }

    private void openQgsStore() {
        ActivityUtils.startActivity(getActivity(), QGSStoreActivity.class);
    }

    // Assumes the host activity is MainActivity; under any other host the cast throws
    // ClassCastException.
    private void openNearbyStore() {
        ((MainActivity) getActivity()).openNearbyStoreTab();
    }

    private void openTakeOutStore() {
        ActivityUtils.startActivity(getActivity(), SelectTakeOutStoreActivity.class);
    }

    // Storage and camera permission groups are merged into one request; the scanner starts only
    // from the grant callback, and no denial handler is given here.
    private void requestScanPermission() {
        List<String> requestList = new ArrayList<>();
        Collections.addAll(requestList, Permission.Group.STORAGE);
        Collections.addAll(requestList, Permission.Group.CAMERA);
        PermissionHelper.request(getActivity(),
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions) {
                        startScan();
                    }
                },
                requestList.toArray(new String [requestList.size()]));
    }

    // Launched for a result under REQUEST_CODE_SCAN, which onActivityResult matches; the scanner
    // settings travel in the zxingConfig extra.
    private void startScan() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);//是否播放扫描声音
        config.setShake(true);//是否震动
        config.setDecodeBarCode(true);//是否扫描条形码
        config.setReactColor(R.color.csml_yellow1);//设置扫描框四个角的颜色
        config.setScanLineColor(R.color.csml_yellow1);//设置扫描线的颜色
        config.setFrameLineColor(R.color.white);//设置扫描框边框颜色
        config.setFullScreenScan(false);//是否全屏扫描
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    // Asks for fine and coarse location together; startLocation runs only from the grant callback.
    // Called from initData and again from each qualifying loadData.
    private void requestLocationPermission() {
        PermissionHelper.request(
                getActivity(),
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions) {
                        startLocation();
                    }
                },
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    // Both branches end in loadAllData; the true branch goes through forceReload, which first sets
    // isRefreshOnStart to true.
    public void reloadIfNeeded() {
        if (isRefreshOnStart) {
            forceReload();
        } else {
            loadAllData();
        }
    }

    public void forceReload() {
        isRefreshOnStart = true;
        loadAllData();
    }

    // Starts eight independent requests: one main banner booth, six hot-section booths and one
    // server-time check for HOME_GET_LIUYI. Nothing orders them, so their callbacks may arrive in
    // any order.
    private void loadAllData() {
        loadBanners();
        loadSections();
        loadStoreStatus(HOME_GET_LIUYI);
    }

    // A response of three beans clears banners, adds the three and notifies; a null or empty
    // response leaves banners empty. Errors go to AppUtils.handleErrorCode and leave the old items
    // in place. onFinish clears loading whatever the outcome.
    private void loadBanners() {
        StoreApi.getInstance().getBoothList(
                getActivity(),
                "zUcY3k",
                new SimpleApiCallback<List<BannerInfoBean>>(){
                    @Override
                    public void onError(int i, String s) {
                        AppUtils.handleErrorCode(getActivity(), i, s);
                    }

                    @Override
                    public void onSuccess(List<BannerInfoBean> bannerInfo) {
                        if (banners == null) {
                            banners = new ArrayList<>();
                        }
                        banners.clear();
                        if (null != bannerInfo && !bannerInfo.isEmpty()) {
                            banners.addAll(bannerInfo);
                        }
                        mBannerAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loading = false;
                        mRefreshLayout.c();
                        mRefreshLayout.d();
                    }
                });
    }

    // Sends one booth request per key in sectionKeys and fills the hot-section slot matching its
    // index: the key at index 3, for example, lands in setFourthBanner. Only the first bean of
    // each response is used; a null or empty response leaves that slot unchanged.
    private void loadSections() {
        for (int i = 0; i < sectionKeys.length; i++) {
            // Copied into a final local because the callback runs later and needs the value of i
            // from this iteration; the callback's onError parameter named i shadows the loop
            // variable.
            final int index = i;
            StoreApi.getInstance().getBoothList(
                    getActivity(),
                    sectionKeys[i],
                    new SimpleApiCallback<List<BannerInfoBean>>() {
                        @Override
                        public void onError(int i, String s) {
                            AppUtils.handleErrorCode(getActivity(), i, s);
                        }

                        @Override
                        public void onSuccess(List<BannerInfoBean> bannerInfoBeans) {
                            if (null != bannerInfoBeans && !bannerInfoBeans.isEmpty()) {
                                BannerInfoBean bean = bannerInfoBeans.get(0);
                                switch (index) {
                                    case 0:
                                        mHotAdapter.setFirstBanner(bean);
                                        break;
                                    case 1:
                                        mHotAdapter.setSecondBanner(bean);
                                        break;
                                    case 2:
                                        mHotAdapter.setThirdBanner(bean);
                                        break;
                                    case 3:
                                        mHotAdapter.setFourthBanner(bean);
                                        break;
                                    case 4:
                                        mHotAdapter.setFifthBanner(bean);
                                        break;
                                    case 5:
                                        mHotAdapter.setSixthBanner(bean);
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            loading = false;
                            mRefreshLayout.c();
                            mRefreshLayout.d();
                        }
                    });
        }
    }

    // Returns early until the view is built and the fragment is visible. Every qualifying call
    // asks for location again, but the automatic refresh and the promotion dialog check happen
    // only on the first, because dataRequested is never reset in this class.
    @Override
    protected void loadData() {
        if (!loaded || !visible) {
            // 界面未初始化完毕或对用户不可见
            return;
        }

        requestLocationPermission();

        if (!dataRequested) {
            dataRequested = true;
            autoRefresh(); // 刷新界面
            loadStoreStatus(HOME_GET_STATUS);
        }
    }

    // Selects what loadStoreStatus does with the date: 0 toggles the hot section's promotion
    // entry, 1 may show the promotion dialog.
    private static final int HOME_GET_LIUYI = 0;    // 六一
    private static final int HOME_GET_STATUS = 1;

    // Gets the server time and converts it with DateUtils.secondsToDate, falling back to the
    // device clock on error; onFinish then checks that date with AppCommon.isInMayPromotion. Each
    // call creates its own callback object, so concurrent calls do not share a date.
    private void loadStoreStatus(final int type) {
        SystemVersionApi.getInstance().getSystemDateTimeTicks(getActivity(), false, new SimpleApiCallback<Long>() {

            // Set by onSuccess or onError and read in onFinish; it stays null if neither has run
            // by then.
            private Date date = null;

            @Override
            public void onError(int i, String s) {
                date = new Date();
            }

            @Override
            public void onSuccess(Long aLong) {
                date = DateUtils.secondsToDate(aLong);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                switch (type) {
                    case HOME_GET_LIUYI:
                        if (null != mHotAdapter) {
                            mHotAdapter.setLiuyiVisible(AppCommon.isInMayPromotion(date));
                        }
                        break;
                    case HOME_GET_STATUS:
                        if (AppCommon.isInMayPromotion(date)) {
                            showStoreDialog();
                        }
                        break;
                }
            }
        });
    }

    // Does nothing without a host activity. The dialog is built once with its listener and reused,
    // so later calls only show it again.
    private void showStoreDialog() {
        if (getActivity() == null) {
            return;
        }
        if (dialog == null) {
            dialog = ChildrensDayDialog.create(getActivity()).setListener(this::onDialogConfirm);
        }
        dialog.showWindow();
    }

    // Closes the dialog before opening the promotion page in the host activity.
    private void onDialogConfirm() {
        dialog.dismiss();
        String url = "https://api.bakery.example/web/index.html";
        AppCommon.openChildrensDay(getActivity(), url);
    }

    private void autoRefresh() {
        if (null != mRefreshLayout) {
            mRefreshLayout.h();
        }
    }

    private void emptyHook() {
    }

    // Acts only on a successful scan that returned data; the decoded text from the codedContent
    // extra is logged and passed to ShopQrCodeHelper.openShopByCode with the flag true. Other
    // request codes only reach super.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                LogUtils.debug(mLogTag, "扫描结果为：" + content);

                ShopQrCodeHelper.openShopByCode(getActivity(), content, true);

            }
        }
    }

    // 解析产品
    private List<StoreProductBean.ProductListBean> parseProducts(String str) {
        // Returns an empty list when the text is not a JSON array or the array is empty. Otherwise
        // only the first element is parsed with Gson as a StoreProductBean and its product list
        // returned; an array of two store objects yields only the first one's products.
        List<StoreProductBean.ProductListBean> beans = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(str);
            Gson gson = new Gson();
            if (array.length() > 0) {
                StoreProductBean bean = gson.fromJson(array.optJSONObject(0).toString(), StoreProductBean.class);
                beans = bean.getProductList();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return beans;
    }

    // Receives Tencent location callbacks and moves them to the main thread through handler before
    // the map adapter is touched or a toast is shown.
    private class LocationListener implements TencentLocationListener {
        @Override
        public void onLocationChanged(final TencentLocation location, final int error, final String reason) {
            handler.post(() -> LocationListener.this.handleLocation(error, location, reason));
        }

        /**
         * Treats error 0 as success: latitude and longitude become the map center and travel with
         * the address in a NearbyStoreBean to mapAdapter. Any other code shows the SDK's reason in
         * a toast. Either way stopLocation runs, so each startLocation yields at most one handled
         * fix.
         */
        private void handleLocation(int error, TencentLocation location, String reason) {
            if (error == 0) {
                if (mapAdapter  != null) {
                    LogUtils.debug(mLogTag,  "LocationThread: " + Thread.currentThread().getName());
                    LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
                    mapAdapter.setStoreInfo(new NearbyStoreBean(location.getAddress(), center));
                }

            } else {
                AppUtils.showToast(getActivity(), "定位失败，失败原因：" + reason + "。请重新定位");
            }
            stopLocation();
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {
            // Status codes only become text for the debug log; status 2 also shows a toast asking
            // to enable location, and codes outside 0 to 5 log with empty text.
            String status2 = "";
            switch (status) {
                case 2:
                    status2 = "权限被禁止";
                    AppUtils.showToast(getActivity(), "系统已禁止使用定位权限,请开启。");
                    break;
                case 0:
                    status2 = "模块关闭";
                    break;
                case 1:
                    status2 = "模块开启";
                    break;

                case 3:
                    status2 = "GPS可用，代表GPS开关打开，且搜星定位成功";
                    break;

                case 4:
                    status2 = "GPS不可用，可能 gps 权限被禁止或无法成功搜星";
                    break;

                case 5:
                    status2 = "位置信息开关关闭，在android M系统中，此时禁止进行wifi扫描";
                    break;
            }
            LogUtils.debug(mLogTag + " location", "location status:" + status + ", " + desc + " " + status2);
        }
    }

    private void openHappyTree() {
        ActivityUtils.startActivity(getActivity(), HappyTreeCircleActivity.class);
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.ll_scan:
                requestScanPermission();
                break;
            case R.id.ll_discovery:
                break;
            case R.id.btn_happytree:
                openHappyTree();
                break;
        }
    }

    // Clears every listener held by LocationUtils, creates the manager and listener only when
    // stopLocation has nulled them, registers the pair with LocationUtils and requests updates.
    // locationRequest is created at the top of initData, before the first permission request, so
    // it exists here. The return code is only logged.
    private void startLocation() {
        LocationUtils.getInstance().removeAllListeners();

        if (null == locationManager)  {
            locationManager = TencentLocationManager.getInstance(getActivity());
        }
        if (null == locationListener) {
            locationListener = new LocationListener();
        }
        LocationUtils.getInstance().registerListener(locationManager, locationListener);

        int error = locationManager.requestLocationUpdates(locationRequest, locationListener);
        switch (error) {
            case 0:
                LogUtils.debug(mLogTag + " location", "成功注册监听器");
                break;
            case 1:
                LogUtils.debug(mLogTag + " location", "设备缺少使用腾讯定位服务需要的基本条件");
                break;
            case 2:
                LogUtils.debug(mLogTag + " location", "manifest 中配置的 key 不正确");
                break;
            case 3:
                LogUtils.debug(mLogTag + " location", "自动加载libtencentloc.so失败");
                break;
            default:
                break;
        }

    }

    // Undoes startLocation: removes updates, then nulls the manager and listener so the next
    // startLocation builds fresh ones, and dismisses the inherited loadingDialog if present. Runs
    // after each handled fix and from onDestroyView.
    private void stopLocation() {
        LocationUtils.getInstance().removeAllListeners();

        if (null != locationManager) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
        if (null != locationListener) {
            locationListener = null;
        }

        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }

    }

    // Each lifecycle override forwards the call to the map view held by mapAdapter, skipping it
    // when the adapter or its map view is null.
    @Override
    public void onResume() {
        if (mapAdapter != null && mapAdapter.getMapView() != null) {
            mapAdapter.getMapView().onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mapAdapter != null && mapAdapter.getMapView() != null) {
            mapAdapter.getMapView().onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (mapAdapter != null && mapAdapter.getMapView() != null) {
            mapAdapter.getMapView().onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (mapAdapter != null && mapAdapter.getMapView() != null) {
            mapAdapter.getMapView().onDestroy();
        }
        super.onDestroy();
    }

    // Stops location before the view goes away, so no later fix reaches the map section.
    @Override
    public void onDestroyView() {
        stopLocation();
        super.onDestroyView();
    }
}
