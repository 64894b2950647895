/*
 * Shows a Tencent map with nearby stores marked on it and listed below it in a RecyclerView. When
 * the fragment becomes visible it asks for location permission and starts location updates; the
 * first fix places a device marker, centers the camera and queries stores around that point, and
 * each finished camera move queries again around the new center. Each store response rebuilds the
 * overlay items and the adapter's list together, so map markers and list rows share one order.
 * Tapping a row or returning from the search screen recenters the map. The fragment forwards
 * lifecycle calls to the MapView and stops location when hidden or when its view is destroyed.
 */
package com.dorvizo.casamiel.main.ui.home.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.SimpleClickListener;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.home.activity.StoreDetailActivity;
import com.dorvizo.casamiel.main.ui.home.adapter.NearbyStoreAdapter;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.main.ui.store.activity.SearchStoreActivity;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.CoordinateUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.LocationUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.GeoPoint;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.OverlayItem;
import com.tencent.tencentmap.mapsdk.map.TencentMap;
import com.tencent.tencentmap.mapsdk.map.UiSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PermissionHelper;
import unnamed.SimpleApiCallback;
import unnamed.StoreApi;
import unnamed.StoreOverlay;

public class NearbyStoreFragment extends BaseFragment {

    /**
     * moveCamera reapplies this zoom on every recenter, so picking a store also resets any zoom
     * the user set by hand.
     */
    private static final int DEFAULT_ZOOM = 15;

    private ImageButton backButton;
    private ImageView searchIcon;
    private MapView mapView;
    private RecyclerView recyclerView;

    private TencentLocationRequest locationRequest;
    private TencentLocationManager locationManager;
    private TencentLocationListener locationListener;
    /**
     * Stays true until the first successful fix after the fragment becomes visible; handleLocation
     * uses it to center and query only once, and onInvisible sets it back so the next showing does
     * both again.
     */
    private boolean firstLocate = true;

    private TencentMap tencentMap;
    private UiSettings uiSettings;
    /**
     * Device position marker, added on the first successful fix; openSearch sends 0 coordinates
     * while it is null, and setupOverlay nulls it so the next fix adds a new one.
     */
    private Marker locationMarker;

    /**
     * Passed to each StoreOverlay built in setupOverlay and kept index-aligned with storeList by
     * updateStores.
     */
    private List<OverlayItem> overlayItems;
    private Drawable markerIcon;
    /**
     * Used as a negative vertical offset so the info bubble sits above the marker icon rather than
     * over it.
     */
    private int markerHeight;
    /**
     * One reusable bubble view; showInfoWindow adds it to the map once and afterwards only moves
     * it.
     */
    private ViewGroup infoWindow;
    private TextView infoTitle;

    private View emptyView;
    private NearbyStoreAdapter storeAdapter;
    /**
     * The same instance is given to the adapter, so updateStores refills it in place instead of
     * reassigning it.
     */
    private List<StoreBean> storeList;

    /**
     * Location callbacks are posted here so marker and camera changes run on the main thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nearby_store;
    }

    @Override
    protected void initView(View rootView) {
        backButton = (ImageButton) rootView.findViewById(R.id.ib_back);
        searchIcon = (ImageView) rootView.findViewById(R.id.iv_search);
        mapView = (MapView) rootView.findViewById(R.id.mapView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRecycleView);

        // Built once and reused by every startLocation call.
        locationRequest = TencentLocationRequest.create();
        locationRequest.setAllowCache(true);
        locationRequest.setAllowDirection(true);
        //设置是否允许使用GPS
        locationRequest.setAllowGPS(true);
        //设置定位间隔，单位毫秒
        locationRequest.setInterval(1000);

        tencentMap = mapView.getMap();
        uiSettings = mapView.getUiSettings();
        tencentMap.setZoom(DEFAULT_ZOOM);
        // Each camera move that settles triggers a store query around the new center, sized by the
        // zoom level at that moment.
        tencentMap.setOnMapCameraChangeListener(new TencentMap.OnMapCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) { }

            @Override
            public void onCameraChangeFinish(CameraPosition position) {
                LatLng target = position.getTarget();
                queryStores(target.getLatitude(), target.getLongitude());
            }
        });


    }

    @SuppressLint("ResourceType")
    @Override
    protected void initData() {
        overlayItems = new ArrayList<>();
        // Bounds must be set before the overlay draws this Drawable, since a freshly loaded
        // Drawable has zero-size bounds.
        markerIcon = getResources().getDrawable(R.drawable.icon_site);
        markerHeight = markerIcon.getIntrinsicHeight();
        markerIcon.setBounds(0, 0, markerIcon.getIntrinsicWidth(), markerIcon.getIntrinsicHeight());
        infoWindow = createInfoWindow();
        // createInfoWindow gives its TextView id 1, which is how the title view is found without a
        // layout resource.
        infoTitle = (TextView) infoWindow.findViewById(1);
        // Called while overlayItems is still empty, so it only registers the overlay and opens no
        // bubble.
        setupOverlay();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(5f), 1));
        // The adapter shows this view whenever storeList is empty, with its own refresh action
        // hidden.
        emptyView = getLayoutInflater().inflate(R.layout.item_empty_view, recyclerView, false);
        TextView noMsg = (TextView)emptyView.findViewById(R.id.tv_no_msg);
        noMsg.setText("附近暂无门店");
        emptyView.findViewById(R.id.tv_refresh).setVisibility(View.GONE);
        storeList = new ArrayList<>();
        storeAdapter = new NearbyStoreAdapter(storeList);
        storeAdapter.bindToRecyclerView(recyclerView);
        storeAdapter.setEmptyView(emptyView);

    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        recyclerView.addOnItemTouchListener(new SimpleClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A row tap recenters and rezooms on that store through moveCamera; the null check
                // covers a position with no item.
                StoreBean item = storeAdapter.getItem(position);
                if(item == null) return;
                moveCamera(new LatLng(item.getLatitude(), item.getLongitude()));
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) { }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Each handled child id returns early when the position has no item; other ids do
                // nothing.
                StoreBean item = storeAdapter.getItem(position);
                switch (view.getId()) {
                    case R.id.iv_detail:
                        if(item == null) return;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", item);
                        ActivityUtils.startActivityWithBundle(getActivity(), StoreDetailActivity.class, bundle);
                        break;
                    case R.id.iv_phone:
                        if(item == null) return;
                        callPhone(item.getPhone());
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) { }
        });
    }

    @Override
    protected void loadData() {

    }

    /**
     * 拨打电话
     */
    private void callPhone(String phone){
        // Null or empty numbers stop here before any dialing or permission request.
        if(TextUtils.isEmpty(phone)) return;
        PermissionHelper.dial(getActivity(), phone);
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()){
            case R.id.ib_back:
                handleBackPressed();
                break;
            case R.id.iv_search:
                openSearch();
                break;
        }
    }

    private void openSearch(){
        Bundle bundle = new Bundle();
        // Passes the device position to the search screen; before the first fix, or after
        // setupOverlay has cleared the marker, both values are 0.
        bundle.putDouble("lat", locationMarker == null ? 0 : locationMarker.getPosition().getLatitude());
        bundle.putDouble("lng", locationMarker == null ? 0 : locationMarker.getPosition().getLongitude());
        // onActivityResult checks the returned result code against this same constant.
        ActivityUtils.startFragmentForResultWithBundle(this, SearchStoreActivity.class, SearchStoreActivity.RESULT_CODE_SELECT_STORE, bundle);
    }

    private void setupOverlay() {
        // With the reference cleared, the next successful fix in handleLocation adds a new
        // position marker.
        locationMarker = null;

        // The new overlay wraps the current overlayItems list; updateStores clears all overlays
        // before calling this, so one StoreOverlay is on the map at a time.
        StoreOverlay storeOverlay = new StoreOverlay(getActivity(), overlayItems, markerIcon);
        storeOverlay.setShadowEnable(false);
        storeOverlay.setOverlayListener(new StoreOverlay.OverlayListener() {
            @Override
            public void onItemClick(int index, OverlayItem item) {
                if (infoWindow == null || item == null) return;
                showInfoWindow(item);
            }

            @Override
            public void onMapClick(GeoPoint point) {
                // indexOfChild returns -1 when the bubble is not attached, so tapping empty map
                // removes it only when shown.
                if(mapView.indexOfChild(infoWindow) >= 0) {
                    mapView.removeView(infoWindow);
                }
            }
        });
        mapView.addOverlay(storeOverlay);

        // After a refresh the first store's bubble opens automatically; with no stores nothing is
        // shown.
        if(overlayItems.size() > 0) {
            showInfoWindow(overlayItems.get(0));
        }
    }

    private void showInfoWindow(OverlayItem item) {
        // 81 = 底部居中
        MapView.LayoutParams lp = new MapView.LayoutParams(
                MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
                item.getPoint(), 0, -markerHeight, 81);
        // The bubble is a map child anchored to the item's geo point, so a second tap updates its
        // layout params instead of adding another child.
        infoTitle.setText(item.getTitle());
        if (mapView.indexOfChild(infoWindow) == -1) {
            mapView.addView(infoWindow, lp);
        } else {
            mapView.updateViewLayout(infoWindow, lp);
        }
    }

    /**
     * 移动相机到指定位置
     */
    public void moveCamera(LatLng latLng){
        // Only the camera changes; the device marker stays where the last fix put it.
        tencentMap.setCenter(latLng);
        tencentMap.setZoom(DEFAULT_ZOOM);
    }

    @SuppressLint("ResourceType")
    protected ViewGroup createInfoWindow() {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout l1 = new LinearLayout(getActivity());
        l1.setBackgroundDrawable(getResources().getDrawable(R.drawable.infowindow_bg));
        l1.setLayoutParams(lp);
        l1.setOrientation(LinearLayout.VERTICAL);
        l1.setGravity(Gravity.CENTER);

        TextView tv = new TextView(getActivity());
        tv.setId(1);
        tv.setLayoutParams(lp);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.BLACK);
        l1.addView(tv);
        return l1;
    }

    private void queryStores(double lat, double lng){
        Map<String, Object> params = new HashMap<>();
        params.put("lat", lat);
        params.put("lng", lng);
        // The radius doubles for each zoom step out from 18: zoom 15 gives 2^3 + 0.075 = 8.075,
        // zoom 18 gives 1.075, and zoom 5 gives 8192.075, which the next line caps at 5000.
        double distance = (Math.pow(2, (18 - tencentMap.getZoomLevel())) + 0.075);
        params.put("distance", distance > 5000.0 ? 5000.0 : distance);

        // Errors go to the app's shared handler and leave the current list and markers as they
        // were.
        StoreApi.getInstance().getAllStores(getActivity(), params, false, new SimpleApiCallback<List<StoreBean>>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getActivity(), code, msg);
            }

            @Override
            public void onSuccess(List<StoreBean> data) {
                updateStores(data);
            }
        });
    }

    private void updateStores(List<StoreBean> storeList){
        // Both lists are cleared even when data is null or empty, so an area with no stores shows
        // the empty view and no markers.
        overlayItems.clear();
        this.storeList.clear();
        if(storeList != null && !storeList.isEmpty()) {
            for(StoreBean store : storeList) {
                // OverlayItem takes a GeoPoint, so store coordinates are converted from LatLng
                // through CoordinateUtils; name and full address become title and snippet.
                OverlayItem overlayItem = new OverlayItem(CoordinateUtils.toGeoPoint(new LatLng(store.getLatitude(), store.getLongitude())), store.getStoreName(), store.getFullAddress());
                overlayItem.setDragable(false);

                overlayItems.add(overlayItem);
                this.storeList.add(store);
            }
        }

        // Overlays are rebuilt rather than updated so the new StoreOverlay sees the refilled list;
        // the adapter is then notified and the list scrolled back to the top.
        mapView.clearAllOverlays();
        setupOverlay();
        storeAdapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(0);
    }

    private void requestLocationPermission(){
        PermissionHelper.requestPermissions(getActivity(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
                startLocation();
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // Drops any listeners held by LocationUtils before registering again, so repeated
        // onVisible calls do not stack listeners there.
        LocationUtils.getInstance().removeAllListeners();
        if(locationManager == null) {
            locationManager = TencentLocationManager.getInstance(getActivity());
        }
        if(locationListener == null) {
            locationListener = new LocationCallback();
        }
        //设置位置监听
        LocationUtils.getInstance().registerListener(locationManager, locationListener);
        // The returned code only drives the debug log: codes 0 to 3 are described below and other
        // values are not logged.
        int error = locationManager.requestLocationUpdates(locationRequest, locationListener);
        switch (error) {
            case 0:
                LogUtils.debug(tag + " location", "成功注册监听器");
                break;
            case 1:
                LogUtils.debug(tag + " location", "设备缺少使用腾讯定位服务需要的基本条件");
                break;
            case 2:
                LogUtils.debug(tag + " location", "manifest 中配置的 key 不正确");
                break;
            case 3:
                LogUtils.debug(tag + " location", "自动加载libtencentloc.so失败");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the search screen's select-store result is handled; the chosen store's coordinates
        // recenter the map.
        if(resultCode == SearchStoreActivity.RESULT_CODE_SELECT_STORE && data != null) {
            Bundle bundle = data.getExtras();
            if(bundle == null) return;
            StoreBean store = (StoreBean)bundle.getSerializable(SearchStoreActivity.EXTRA_DATA);
            moveCamera(new LatLng(store.getLatitude(), store.getLongitude()));
        }
    }

    private class LocationCallback implements TencentLocationListener {

        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
            // Error code and reason are captured in the lambda so handleLocation sees the values
            // from this callback.
            mainHandler.post(() -> handleLocation(error, tencentLocation, reason));
        }

        @Override
        public void onStatusUpdate(String n, int s, String d) {
            // Only status 2 shows a toast; every status, known or not, is logged with the
            // description string.
            String status = "";
            switch (s) {
                case 2:
                    status = "权限被禁止";
                    AppUtils.showToast(getActivity(), "系统已禁止使用定位权限,请开启。");
                    break;
                case 0:
                    status = "模块关闭";
                    break;
                case 1:
                    status = "模块开启";
                    break;
                case 3:
                    status = "GPS可用，代表GPS开关打开，且搜星定位成功";
                    break;
                case 4:
                    status = "GPS不可用，可能 gps 权限被禁止或无法成功搜星";
                    break;
                case 5:
                    status = "位置信息开关关闭，在android M系统中，此时禁止进行wifi扫描";
                    break;
                default:
                    break;
            }
            LogUtils.debug(tag + " location", "location status:" + s + ", " + d + " " + status);
        }

        /**
         * 只在主线程中处理
         */
        private void handleLocation(int error, TencentLocation tencentLocation, String reason) {
            if(error == 0) {
                if (locationMarker == null) {
                    // 第一次定位成功后，先添加一个标记
                    locationMarker = tencentMap.addMarker(new MarkerOptions()
                            .position(new LatLng(tencentLocation.getLatitude(), tencentLocation.getLongitude()))
                            .icon(BitmapDescriptorFactory.defaultMarker())
                            .anchor(0.5f, 1.0f));
                }
                // Runs on every fix, including the first, so the marker follows the device at the
                // one-second request interval.
                locationMarker.setPosition(new LatLng(tencentLocation.getLatitude(), tencentLocation.getLongitude()));

                if(firstLocate) {
                    // 第一次定位，移动相机到定位的位置
                    firstLocate = false;
                    moveCamera(new LatLng(tencentLocation.getLatitude(), tencentLocation.getLongitude()));
                    queryStores(tencentLocation.getLatitude(), tencentLocation.getLongitude());
                }
            } else {
                // A failed fix leaves firstLocate unchanged, so the next successful fix still
                // centers the map and queries stores.
                AppUtils.showToast(getActivity(), "定位失败，失败原因：" + reason + "。请重新定位");
            }
        }
    };

    @Override
    public void onVisible() {
        super.onVisible();
        // Permission is requested on every showing; startLocation runs only from the granted
        // callback.
        requestLocationPermission();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        // Stopping here and resetting firstLocate means the next showing starts location again and
        // recenters on its first fix.
        stopLocation();
        firstLocate = true;
    }

    @Override
    public void onResume() {
        // MapView must receive its host's lifecycle events; this and the overrides below pass on
        // the matching call.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops updates here as well so no location callback reaches the map after its view is
        // destroyed.
        stopLocation();
    }

    private void stopLocation(){
        LocationUtils.getInstance().removeAllListeners();
        if(locationManager != null) {
            // Updates are removed before both fields are nulled; startLocation creates a new
            // manager reference and listener on the next showing.
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
        if(locationListener != null) {
            locationListener = null;
        }
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }
}
