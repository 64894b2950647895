/*
 * Shows a map of nearby stores with a matching list below it. Once location permission is granted
 * on resume, the location listener places a marker at the device position. On the first fix only,
 * it also centres the map there and asks the server for stores; after that, stores around the new
 * centre are fetched again each time the camera stops moving. A reply rebuilds the map overlay
 * items and the store list together in one loop, so list position i and overlay item i refer to
 * the same store. Location updates stop on pause and start again on the next resume.
 */
package com.dorvizo.casamiel.main.ui.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.permission.PermissionHelper;
import com.dorvizo.casamiel.util.ActivityNavigator;
import com.dorvizo.casamiel.util.CoordinateUtil;
import com.dorvizo.casamiel.util.LocationHelper;
import com.dorvizo.casamiel.util.LogUtil;
import com.dorvizo.casamiel.util.ToastUtil;
import com.dorvizo.casamiel.main.map.MarkerOverlay;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.home.adapter.StoreAdapter;
import com.dorvizo.casamiel.main.ui.store.activity.SearchStoreActivity;
import com.dorvizo.casamiel.net.HttpCallback;
import com.dorvizo.casamiel.net.api.HttpClient;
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
import com.yanzhenjie.permission.Permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NearbyStoreActivity extends BaseActivity implements View.OnClickListener {
    private String tag = "NearbyStoreActivity";

    private ImageButton backButton;
    private ImageView searchButton;
    private MapView mapView;

    private TencentMap tencentMap;
    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;
    private TencentLocationListener locationListener;

    private Marker locationMarker;
    /**
     * Only the first successful fix recentres the map and loads stores; later fixes just move the
     * marker, so the user can pan away without being pulled back.
     */
    private boolean firstLocation = true;

    /**
     * Kept in step with stores: entry i here is the map marker for stores.get(i).
     */
    private List<OverlayItem> overlayItems;
    private Drawable markerIcon;
    /**
     * Used as the upward offset of the info window so it sits above the icon rather than covering
     * it.
     */
    private int markerHeight;

    private ViewGroup infoWindow;
    private TextView infoTitle;

    private ListView listView;
    private View emptyView;
    private StoreAdapter storeAdapter;
    private List<StoreBean> stores;

    private UiSettings uiSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_store);

        // Order matters: initMap looks up listView, which initList then fills, and bindListeners
        // needs the adapter that initList creates.
        requestPhonePermission();
        initMap();
        initList();
        bindListeners();
    }

    private void initMap() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        searchButton = (ImageView) findViewById(R.id.iv_search);
        mapView = (MapView) findViewById(R.id.mapView);

        listView = (ListView) findViewById(R.id.listView);

        locationManager = TencentLocationManager.getInstance(this);
        locationRequest = TencentLocationRequest.create();
        // Location is requested again every 1000 ms, with cached, direction and GPS results all
        // allowed.
        locationRequest.setAllowCache(true);
        locationRequest.setAllowDirection(true);
        locationRequest.setAllowGPS(true);
        locationRequest.setInterval(1000);

        tencentMap = mapView.getMap();
        uiSettings = mapView.getUiSettings();
        tencentMap.setZoom(15);
        tencentMap.setOnMapCameraChangeListener(new TencentMap.OnMapCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // When the user stops panning or zooming, stores around the new map centre are
                // fetched; after the first fix this is the only place store requests start.
                LatLng latlng = cameraPosition.getTarget();
                double lat = latlng.getLatitude();
                double lng = latlng.getLongitude();
                requestNearbyStores(lat, lng);
            }
        });
    }

    @SuppressLint("ResourceType")
    private void initList() {
        overlayItems = new ArrayList<>();
        // Bounds are set on the drawable so the overlay has a size to draw the marker icon at.
        markerIcon = getResources().getDrawable(R.drawable.icon_site);
        markerHeight = markerIcon.getIntrinsicHeight();
        markerIcon.setBounds(0, 0, markerIcon.getIntrinsicWidth(),
                markerIcon.getIntrinsicHeight());
        // The info window is built before refreshOverlays because showInfoWindow writes into
        // infoTitle; findViewById(1) matches the id given to the title in createInfoWindow.
        infoWindow = createInfoWindow();
        infoTitle = (TextView) infoWindow.findViewById(1);
        refreshOverlays();

        // The empty view is attached to the list's parent before being registered, since
        // ListView.setEmptyView only switches the visibility of a view already in the layout; its
        // refresh button is hidden here.
        emptyView = LayoutInflater.from(this).inflate(R.layout.itme_empty_view, null);
        TextView tvMsg = (TextView) emptyView.findViewById(R.id.tv_no_msg);
        tvMsg.setText("附近暂无门店");
        TextView ivRefresh = (TextView) emptyView.findViewById(R.id.tv_refresh);
        ivRefresh.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);

        stores = new ArrayList<>();
        storeAdapter = new StoreAdapter(this, stores);
        listView.setAdapter(storeAdapter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // Tapping a row only recentres the map on that store.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            StoreBean store = stores.get(position);
            moveCamera(new LatLng(store.getLatitude(), store.getLongitude()));
        });

        // The adapter's own click callback, separate from the row click above, opens the store
        // detail page with the whole StoreBean under the key "data".
        storeAdapter.setOnItemClickListener(position -> {
            StoreBean store = stores.get(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", store);
            ActivityNavigator.startActivity(NearbyStoreActivity.this, StoreDetailActivity.class, bundle);
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.iv_search:
                openSearch();
                break;
            default:
                break;
        }
    }

    private void openSearch() {
        Bundle bundle = new Bundle();
        // Before the first location fix there is no marker, so 0, 0 is sent as the position.
        double lat = locationMarker == null ? 0 : locationMarker.getPosition().getLatitude();
        double lng = locationMarker == null ? 0 : locationMarker.getPosition().getLongitude();
        bundle.putDouble("lat", lat);
        bundle.putDouble("lng", lng);
        ActivityNavigator.startActivityForResult(this, SearchStoreActivity.class,
                SearchStoreActivity.REQUEST_CODE, bundle);
    }

    private void refreshOverlays() {
        // Clearing the field makes the next location fix create a new marker with addMarker; until
        // then openSearch sends 0, 0.
        locationMarker = null;

        MarkerOverlay markerOverlay = new MarkerOverlay(this, overlayItems, markerIcon);
        markerOverlay.setShadowEnable(false);
        markerOverlay.setOverlayListener(new MarkerOverlay.OverlayListener() {
            @Override
            public void onMapClick(GeoPoint geoPoint) {
                // A tap on the map closes the info window if it is currently shown.
                if (mapView.indexOfChild(infoWindow) >= 0) {
                    mapView.removeView(infoWindow);
                }
            }

            @Override
            public void onItemClick(int i, OverlayItem overlayItem) {
                if (infoWindow != null && overlayItem != null) {
                    showInfoWindow(overlayItem);
                }
            }
        });
        mapView.addOverlay(markerOverlay);

        // Show the info window for the first store
        if (overlayItems.size() > 0) {
            // With an empty list no info window is opened.
            showInfoWindow(overlayItems.get(0));
        }
    }

    private void showInfoWindow(OverlayItem overlayItem) {
        // The window is anchored by its bottom centre at the store's point and shifted up by
        // markerHeight so it appears above the icon.
        MapView.LayoutParams layout = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, overlayItem.getPoint(), 0, -markerHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        infoTitle.setText(overlayItem.getTitle());
        // Added on first use and afterwards only moved and retitled, so the map holds a single
        // info window.
        if (mapView.indexOfChild(infoWindow) == -1) {
            mapView.addView(infoWindow, layout);
        } else {
            mapView.updateViewLayout(infoWindow, layout);
        }
    }

    /**
     * Also resets the zoom to 15, which fixes the distance sent on the next store request at its
     * zoom-15 value.
     */
    public void moveCamera(LatLng latLng) {
        tencentMap.setCenter(latLng);
        tencentMap.setZoom(15);
    }

    @SuppressLint("ResourceType")
    protected ViewGroup createInfoWindow() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.infowindow_bg));
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        TextView title = new TextView(this);
        title.setId(1);
        title.setLayoutParams(params);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        layout.addView(title);

        return layout;
    }

    private void requestNearbyStores(double lat, double lng) {
        Map<String, Object> params = new HashMap<>();
        params.put("lat", lat);
        params.put("lng", lng);
        // The search radius grows as the map zooms out. At zoom 15 it is 0.075 + 2^(18-15) =
        // 8.075, and at zoom 18 it is 1.075; each level further out doubles the power term.
        double distance = 0.075 + Math.pow(2, (18 - tencentMap.getZoomLevel()));
        params.put("distance", distance);
        HttpClient.getInstance().request(this, params, false, new HttpCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    // The reply is parsed as a JSON array of stores; if it is not one, the
                    // exception is printed and the current list and markers stay as they were.
                    updateStores(new JSONArray(object.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                // A failed request only shows a toast; the list and markers keep their previous
                // contents.
                ToastUtil.showWithCode(NearbyStoreActivity.this, code, error);
            }
        });
    }

    private void updateStores(JSONArray jsonArray) throws JSONException {
        // Both lists are cleared and refilled in one loop so their indices stay aligned; an empty
        // array leaves both empty, which shows the empty view and opens no info window.
        overlayItems.clear();
        stores.clear();

        if (jsonArray.length() > 0) {
            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                StoreBean info = gson.fromJson(jsonArray.getJSONObject(i).toString(), StoreBean.class);
                // Each store's latitude and longitude are converted to a map GeoPoint, with the
                // store name as the marker title shown in the info window and the full address as
                // the snippet.
                OverlayItem item = new OverlayItem(CoordinateUtil.toGeoPoint(new LatLng(info.getLatitude(), info.getLongitude())), info.getStoreName(), info.getFullAddress());
                item.setDragable(false);
                overlayItems.add(item);
                stores.add(info);
            }
        }
        // Old overlays are removed before refreshOverlays adds a new one; otherwise each reply
        // would stack another overlay on the map.
        mapView.clearAllOverlays();
        refreshOverlays();
        storeAdapter.notifyDataSetChanged();
        // Scrolls back to the top, where the first row matches the info window opened on the first
        // marker.
        listView.smoothScrollToPosition(0);
    }

    private void requestLocationPermission() {
        // Runs on every resume; location starts only from the granted callback, so without
        // permission no fix arrives and no location marker appears.
        PermissionHelper.requestPermissions(this, Permission.Group.LOCATION, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
                startLocation();
            }
        });
    }

    private void startLocation() {
        // The manager and listener are recreated here when needed, because stopLocation clears
        // both on every pause.
        LocationHelper.getInstance().reset();

        // 启动定位
        if (locationManager == null) {
            locationManager = TencentLocationManager.getInstance(this);
        }
        if (locationListener == null) {
            locationListener = new LocationCallback();
        }
        LocationHelper.getInstance().startListening(locationManager, locationListener);
        int result = locationManager.requestLocationUpdates(locationRequest, locationListener);
        // Only the four listed result codes are logged; any other value passes without a message.
        switch (result) {
            case 0:
                LogUtil.info(tag + " location", "成功注册监听器");
                break;
            case 1:
                LogUtil.info(tag + " location", "设备缺少使用腾讯定位服务需要的基本条件");
                break;
            case 2:
                LogUtil.info(tag + " location", "manifest 中配置的 key 不正确");
                break;
            case 3:
                LogUtil.info(tag + " location", "自动加载libtencentloc.so失败");
                break;
        }
    }

    private void requestPhonePermission() {
        // The granted callback is empty, so granting these permissions changes nothing on this
        // screen.
        PermissionHelper.requestPermissions(this,
                new String[]{"android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE"},
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions) {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search page's answer is matched by comparing resultCode to REQUEST_CODE; the chosen
        // StoreBean is read from its extras and the map is recentred on it.
        if (resultCode == SearchStoreActivity.REQUEST_CODE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            StoreBean store = (StoreBean) bundle.getSerializable(SearchStoreActivity.EXTRA_STORE);
            moveCamera(new LatLng(store.getLatitude(), store.getLongitude()));
        }
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
        // 申请定位权限，拥有权限时在完成后开启定位
        requestLocationPermission();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
        stopLocation();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // After onPause has already run, both fields are null, so this call does nothing further.
        stopLocation();
        mapView.onDestroy();
        super.onDestroy();
    }

    private void stopLocation() {
        // 停止定位
        if (locationManager != null) {
            // The listener is removed before the fields are cleared, because removeUpdates needs
            // the same listener instance that was registered.
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }

        // 释放定位资源
        if (locationListener != null) {
            locationListener = null;
        }
    }

    /**
     * Receives location fixes and status changes from the manager registered in startLocation.
     */
    private class LocationCallback implements TencentLocationListener {
        @Override
        public void onLocationChanged(TencentLocation location, int error, String reason) {
            // Any error code other than ERROR_OK shows the reason in a toast and leaves the marker
            // where it was.
            if (TencentLocation.ERROR_OK == error) {
                // The marker is created on the first good fix, or again after refreshOverlays
                // cleared the field, and is moved on every fix.
                if (locationMarker == null) {
                    locationMarker = tencentMap.addMarker(new MarkerOptions()
                            .position(new LatLng(location.getLatitude(), location.getLongitude()))
                            .icon(BitmapDescriptorFactory.defaultMarker())
                            .anchor(0.5f, 1.0f));
                }
                locationMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
                if (firstLocation) {
                    firstLocation = false;
                    moveCamera(new LatLng(location.getLatitude(), location.getLongitude()));
                    requestNearbyStores(location.getLatitude(), location.getLongitude());
                }
            } else {
                // 定位失败
                ToastUtil.show(NearbyStoreActivity.this, "定位失败，失败原因：" + reason + "。请重新定位");
            }
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {

            // The status text is only logged; status 2 also tells the user in a toast to enable
            // location permission.
            String statusStr = "";
            switch (status) {
                case 1:
                    statusStr = "模块开启";
                    break;
                case 0:
                    statusStr = "模块关闭";
                    break;
                // GPS信号为连接可用状态
                case 3:
                    statusStr = "GPS可用，代表GPS开关打开，且搜星定位成功";
                    break;
                // GPS信号为断开不可用状态
                case 4:
                    statusStr = "GPS不可用，可能 gps 权限被禁止或无法成功搜星";
                    break;
                // 位置信息开关关闭
                case 5:
                    statusStr = "位置信息开关关闭，在android M系统中，此时禁止进行wifi扫描";
                    break;
                // 权限被禁止
                case 2:
                    statusStr = "权限被禁止";
                    ToastUtil.show(NearbyStoreActivity.this, "系统已禁止使用定位权限,请开启。");
                    break;
            }
            LogUtil.info(tag + " location", "location status:" + status + ", " + desc + " " + statusStr);
        }
    }
}
