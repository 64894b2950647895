/*
 * Lets the user pick a place on a Tencent map and hands it back to the calling screen. Device
 * location puts a marker on the map and centers it once. When the map stops moving, its center is
 * turned into an address. Typing in the search box fetches keyword suggestions, and both kinds of
 * response fill the same list. Network callbacks pass their results through a Handler that holds
 * the activity weakly. Location updates start in onResume once permission is granted and stop in
 * onPause and onDestroy. Tapping a list entry, or pressing back, returns the stored title, address
 * and coordinates as result extras.
 */
package com.dorvizo.casamiel.main.ui.store.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.my.SearchResultBean;
import com.dorvizo.casamiel.main.modle.bean.store.CurrentLocationBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.my.adapter.SuggestAdapter;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.LocationUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.PermissionHelper;

@SuppressWarnings("rawtypes")
public class ChangeLocationActivity extends BaseActivity {

    /**
     * Passed to setResult as the result code when a location is returned.
     */
    public static final int REQUEST_CODE_LOCATION = 2001;

    /**
     * Applied at startup and again on every recenter, so panning the map back resets any zoom the
     * user chose.
     */
    private static final int DEFAULT_ZOOM = 15;
    /**
     * Both message kinds are shown the same way by showResults.
     */
    private static final int MSG_SUGGESTION = 100000;
    private static final int MSG_GEO_ADDRESS = 100001;

    /**
     * Empty by default. onBackPressed needs at least one of title and address to be non-empty.
     */
    private String title = "";
    private String address = "";

    /**
     * 0.0 counts as "not set". If either coordinate is 0.0, onBackPressed returns no result.
     */
    private double latitude;
    private double longitude;

    /**
     * Only the first successful fix recenters the map. Later fixes only move the marker, so the
     * user's panning is not undone.
     */
    private boolean firstLocate = true;

    private ImageButton backButton;
    private EditText searchEditText;
    private MapView mapView;
    private ListView listView;

    private TencentMap tencentMap;
    /**
     * Created on the first successful fix, then moved on each later one.
     */
    private Marker marker;

    private SuggestAdapter resultAdapter;

    /**
     * A static handler with a weak reference, so queued messages do not keep a finished activity
     * reachable. It is created with the activity, on that thread's looper.
     */
    private final ActivityHandler handler = new ActivityHandler(this);

    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;
    private TencentLocationListener locationListener;

    /**
     * May be rebuilt on demand by searchAddressByLocation and searchSuggestion if it is null.
     */
    TencentSearch search;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_location;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.csml_pink_light;
    }


    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        searchEditText = findViewById(R.id.et_search);
        mapView = findViewById(R.id.mapView);
        listView = findViewById(R.id.listView);

        tencentMap = mapView.getMap();
        tencentMap.setZoom(DEFAULT_ZOOM);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
            }
            if (bundle.containsKey("address")) {
                address = bundle.getString("address");
            }
            // The extras must be stored as floats. An extra of another type under this key reads
            // as 0.0, and onBackPressed then treats the point as unset.
            if (bundle.containsKey("lat")) {
                latitude = bundle.getFloat("lat", 0.0f);
            }
            if (bundle.containsKey("lng")) {
                longitude = bundle.getFloat("lng", 0.0f);
            }
            // This only stores the values. It does not move the map or the marker.
            setLocationInfo(title, address, latitude, longitude);
        }

        locationManager = TencentLocationManager.getInstance(this);
        // The request allows a cached fix, direction and GPS, and asks for updates every 1000 ms.
        locationRequest = TencentLocationRequest.create();
        locationRequest.setAllowCache(true);
        locationRequest.setAllowDirection(true);
        locationRequest.setAllowGPS(true);
        locationRequest.setInterval(1000);

        search = new TencentSearch(this);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        // Every edit fires a suggestion query. There is no delay or batching.
        searchEditText.addTextChangedListener(searchWatcher);
        tencentMap.setOnMapCameraChangeListener(new TencentMap.OnMapCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // 地图移动完成之后，清空搜索框并反查地图中心点的地址
                searchEditText.setText("");
                // Clearing the box above fires the watcher with an empty string, which
                // searchSuggestion ignores, so only the reverse-geocode query runs. The
                // coordinates are narrowed to float for the search Location.
                LatLng lng = cameraPosition.getTarget();
                searchAddressByLocation(new Location((float) lng.getLatitude(), (float) lng.getLongitude()));
            }
        });
        listView.setOnItemClickListener(this::onItemClicked);
    }


    private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        if (null != resultAdapter) {
            // A null entry at this position is ignored, and the screen stays open.
            SearchResultBean content = resultAdapter.getSearchResult(position);
            if (null == content) return;

            // Stores the picked place first, so onBackPressed can return it as the result.
            setLocationInfo(content.title, content.address, content.location.lat, content.location.lng);
            onBackPressed();
        }
    }

    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            default:
                break;

            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }

    // 移动地图中心
    public void moveMapCenter(LatLng latLng) {
        tencentMap.setCenter(latLng);
        tencentMap.setZoom(DEFAULT_ZOOM);
    }

    private void searchAddressByLocation(Location location) {

        if (null == location) return;

        if (null == search) search = new TencentSearch(this);

        // get_poi(true) asks for nearby points of interest along with the address, and the shared
        // list shows them.
        Geo2AddressParam param = new Geo2AddressParam().location(location).get_poi(true);

        search.geo2address(param, new HttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, BaseObject baseObject) {
                // A null body is dropped, and the list keeps its previous results.
                if (baseObject != null) {
                    // Posting through the handler moves showResults onto the handler's looper
                    // thread instead of the callback's thread.
                    Message msg = new Message();
                    msg.what = MSG_GEO_ADDRESS;
                    msg.obj = baseObject;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                // Failures are only logged. The list is left as it was.
                runOnUiThread(() -> logError(responseString));
            }

            private void logError(String responseString) {
                LogUtils.debug(logTag, responseString);
            }
        });
    }

    private void searchSuggestion(String keyword) {
        // The watcher has already trimmed the text, so blank or whitespace-only input sends no
        // request.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        if (null == search) search = new TencentSearch(this);

        SuggestionParam param = new SuggestionParam().keyword(keyword);

        search.suggestion(param, new HttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, BaseObject obj) {
                if (obj != null) {
                    Message msg = new Message();
                    msg.what = MSG_SUGGESTION;
                    msg.obj = obj;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                runOnUiThread(() -> logError(responseString));
            }

            private void logError(String responseString) {
                LogUtils.debug(logTag, responseString);
            }
        });
    }

    /**
     * Both kinds render the same way. Any other what value is ignored.
     */
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case MSG_SUGGESTION:
                showResults((BaseObject) msg.obj);
                break;

            case MSG_GEO_ADDRESS:
                showResults((BaseObject) msg.obj);
                break;
        }
    }

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            searchSuggestion(s.toString().trim());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    protected void showResults(BaseObject baseObject) {
        // The adapter is built from the first response, then reused with setResult for later ones.
        if (null == resultAdapter) {
            resultAdapter = new SuggestAdapter(this, baseObject);
            listView.setAdapter(resultAdapter);
        } else {
            resultAdapter.setResult(baseObject);
        }
    }

    /**
     * 申请定位权限，回调后开始定位
     */
    private void requestLocationPermission() {
        // Only the granted path is handled. If permission is refused, no location updates start,
        // but the map and search still work.
        PermissionHelper.request(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
                ChangeLocationActivity.this.startLocation();
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void startLocation() {
        // Clearing earlier listeners first means the repeated onResume calls do not stack
        // registrations.
        LocationUtils.getInstance().removeAllListeners();

        // stopLocation nulls both the manager and the listener, so each resume fetches the manager
        // and builds a new callback.
        if (null == locationManager) {
            locationManager = TencentLocationManager.getInstance(this);
        }
        if (null == locationListener) {
            locationListener = new LocationCallback();
        }
        LocationUtils.getInstance().registerListener(locationManager, locationListener);

        // Codes 0 to 3 are logged with the meanings in the messages below. Any other code is not
        // logged.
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
        }
    }

    /**
     * The LatLng is built only for the log line.
     */
    private void setLocationInfo(String title, String address, double lat, double lng) {
        LatLng latLng = new LatLng(lat, lng);

        this.title = title;
        this.address = address;
        this.latitude = lat;
        this.longitude = lng;
        LogUtils.debug(logTag, "经纬度: " + latLng.toString());
    }

    @Override
    public void onBackPressed() {
        // A result is set only if the title or the address is non-empty and neither coordinate is
        // 0.0. For example, title "A" at (31.2, 0.0) sets no result here before the activity
        // closes.
        if (!(TextUtils.isEmpty(title) && TextUtils.isEmpty(address))
                && 0.0 != latitude
                && 0.0 != longitude) {
            Intent intent = new Intent();
            intent.putExtra("title", title);
            intent.putExtra("address", address);
            intent.putExtra("lat", latitude);
            intent.putExtra("lng", longitude);
            setResult(REQUEST_CODE_LOCATION, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Each lifecycle step is forwarded to the MapView, which needs these calls.
        mapView.onResume();
        super.onResume();
        // This is requested on every resume, because onPause stops the updates.
        requestLocationPermission();
    }

    /**
     * 页面暂停调用
     */
    @Override
    protected void onPause() {
        // Updates stop before the map pauses, so no fix arrives for a paused map.
        stopLocation();
        mapView.onPause();
        super.onPause();
    }

    // 当Activity不可见时会调用
    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    /**
     * 页面销毁调用
     */
    @Override
    protected void onDestroy() {
        // After onPause, both fields are already null, so this call only clears the LocationUtils
        // listeners again.
        stopLocation();
        mapView.onDestroy();
        super.onDestroy();
    }

    private void stopLocation() {
        LocationUtils.getInstance().removeAllListeners();

        if (null != locationManager) {
            // Updates are removed while the listener reference is still set. Nulling both
            // afterwards makes startLocation rebuild them.
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
        if (null != locationListener) {
            locationListener = null;
        }
    }


    private class LocationCallback implements TencentLocationListener {

        @Override
        public void onLocationChanged(TencentLocation location, int error, String reason) {
            // Fixes arrive from the location service, so handling is moved to the UI thread before
            // the marker and map are touched.
            runOnUiThread(() -> handleLocationResult(error, location, reason));
        }

        @Override
        public void onStatusUpdate(String provider, int status, String desc) {
            String resultText = "";
            // Status codes only change the log text. Code 2 also shows a toast asking the user to
            // turn the permission on.
            switch (status) {
                case 0:
                    resultText = "模块关闭";
                    break;

                case 1:
                    resultText = "模块开启";
                    break;

                case 2:
                    resultText = "权限被禁止";
                    AppUtils.showToast(ChangeLocationActivity.this, "系统已禁止使用定位权限,请开启。");
                    break;

                case 3:
                    resultText = "GPS可用，代表GPS开关打开，且搜星定位成功";
                    break;

                case 4:
                    resultText = "GPS不可用，可能 gps 权限被禁止或无法成功搜星";
                    break;

                case 5:
                    resultText = "位置信息开关关闭，在android M系统中，此时禁止进行wifi扫描";
                    break;
            }

            LogUtils.debug(logTag + " location", "location status:" + status + ", " + desc + " " + resultText);
        }

        private void handleLocationResult(int error, TencentLocation location, String reason) {
            // error 错误码，为 OK 时表示定位成功
            if (error == TencentLocation.ERROR_OK) {
                // The marker is created on the first successful fix with its anchor at the bottom
                // center, so its tip sits on the point.
                if (null == marker) {
                    marker = tencentMap.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(),
                            location.getLongitude())).icon(BitmapDescriptorFactory.defaultMarker()).anchor(0.5f, 1.0f));
                }

                // This runs on every fix, so the marker tracks the device even after the first
                // centering.
                marker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));

                if (firstLocate) {
                    firstLocate = false;
                    // The first centering uses the app's stored current location if there is one,
                    // otherwise this fix.
                    CurrentLocationBean info = AppCommon.getCurrentLocation();
                    if (null != info) {
                        moveMapCenter(new LatLng(info.getLatitude(), info.getLongitude()));
                    } else {
                        moveMapCenter(new LatLng(location.getLatitude(), location.getLongitude()));
                    }
                }
            } else {
                // Every failed fix shows a toast with the reason the SDK gave.
                AppUtils.showToast(ChangeLocationActivity.this,
                        "定位失败，失败原因：" + reason + "。请重新定位");
            }
        }
    }


    /**
     * Static, so it holds no implicit reference to the activity.
     */
    private static class ActivityHandler extends Handler {

        private WeakReference<ChangeLocationActivity> activityRef;

        ActivityHandler(ChangeLocationActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been collected are dropped.
            ChangeLocationActivity activity = activityRef.get();
            if (null != activity) {
                activity.dispatchMessage(msg);
            }
        }
    }
}
