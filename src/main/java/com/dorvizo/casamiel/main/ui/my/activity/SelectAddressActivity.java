/*
 * Screen for picking an address on a Tencent map. After location permission is granted it tracks
 * the device and marks it on the map. Each time the camera stops, it reverse-geocodes the map
 * centre, and as the user types it asks for keyword suggestions. Both kinds of search response
 * pass through a weak-referencing Handler into the same list adapter. Tapping a row returns its
 * address, title and coordinates as the activity result and closes the screen. Locating starts in
 * onResume and stops in onPause and onDestroy, which null the manager and listener so the next
 * start builds fresh ones.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.Manifest;
import android.content.Intent;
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

/**
 * 选择地址
 */
public class SelectAddressActivity extends BaseActivity {
    /**
     * Result code given to setResult when a row is chosen, so the launching screen can tell a
     * picked address apart from a plain back press.
     */
    public static final int RESULT_CODE_ADDRESS = 10001;

    private static final int DEFAULT_ZOOM = 15;
    /**
     * Message codes that tell the two search responses apart in dispatchMessage; both currently
     * end in showResults.
     */
    private static final int SUGGESTION_WHAT = 100000;
    private static final int GEO_WHAT = 100001;

    /**
     * The Handler is created while the activity is constructed, so it uses that thread's looper
     * and handles messages there. Being static with a weak reference, queued messages do not keep
     * a finished activity alive.
     */
    private final MessageHandler handler = new MessageHandler(this);

    private ImageButton backButton;
    private MapView mapView;
    private EditText addressInput;
    private ListView listView;
    private SuggestAdapter adapter;
    private TencentMap tencentMap;
    private Marker marker;
    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;
    private TencentLocationListener locationListener;
    /**
     * Only the first successful fix recentres the map; later fixes just move the marker. It is
     * never reset, so resuming the screen does not recentre again.
     */
    private boolean isFirstLocate = true;
    /**
     * Created in initData, but reverseGeocode and suggest also create it lazily if it is still
     * null.
     */
    TencentSearch search;

    @Override
    protected void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        addressInput = (EditText) findViewById(R.id.et_address);
        listView = (ListView) findViewById(R.id.listView);
        mapView = (MapView) findViewById(R.id.mapView);

        locationManager = TencentLocationManager.getInstance(this);
        // The request is built once here and reused by every startLocating call, even after
        // stopLocating has discarded the manager; updates are asked for every 1000 ms.
        locationRequest = TencentLocationRequest.create();
        locationRequest.setAllowCache(true);
        locationRequest.setAllowDirection(true);
        locationRequest.setAllowGPS(true);
        locationRequest.setInterval(1000);

        tencentMap = mapView.getMap();
        tencentMap.setZoom(DEFAULT_ZOOM);

    }

    @Override
    protected void initData() {
        search = new TencentSearch(this);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        addressInput.addTextChangedListener(textWatcher);
        tencentMap.setOnMapCameraChangeListener(new TencentMap.OnMapCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition position) {
                LatLng target = position.getTarget();
                // The camera target is narrowed from double to float for the search library's
                // Location, which keeps only about seven significant digits of each coordinate.
                reverseGeocode(new Location((float) target.getLatitude(), (float) target.getLongitude()));
            }
        });

        // The row position is passed on so the adapter can map it back to its search result.
        listView.setOnItemClickListener((adapterView, view, i, l) -> onItemSelected(adapterView,view,i,l));
    }

    private void onItemSelected(AdapterView adapterView, View view, int i, long l) {
        // The adapter exists only after the first search response arrives, so before that there is
        // nothing to select.
        if (adapter != null) {
            returnSelected(adapter.getSearchResult(i));
        }
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Zoom is reset on every recentre, so a user-changed zoom level is discarded.
     */
    public void moveCenter(LatLng center) {
        tencentMap.setCenter(center);
        tencentMap.setZoom(DEFAULT_ZOOM);
    }

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every text change fires a suggestion request with surrounding whitespace trimmed,
            // and each response replaces the list when it arrives.
            suggest(s.toString().trim());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 根据经纬度坐标搜索位置信息
     *
     * @param location
     */
    private void reverseGeocode(Location location) {
        if (location == null) {
            return;
        }
        if (this.search == null) {
            this.search = new TencentSearch(this);
        }
        // get_poi(true) asks for nearby points of interest along with the address, so the list can
        // offer places around the map centre.
        Geo2AddressParam param = new Geo2AddressParam().location(location).
                get_poi(true);
        this.search.geo2address(param, new HttpResponseListener() {

            @Override
            public void onSuccess(int arg0, BaseObject arg1) {
                // Null responses are dropped here, so showResults is only ever handed a non-null
                // object.
                if (arg1 != null) {
                    // Posting through the handler moves the list update onto the handler's thread,
                    // whatever thread the search library calls back on.
                    Message message = new Message();
                    message.what = GEO_WHAT;
                    message.obj = arg1;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(int arg0, final String arg1, final Throwable arg2) {
                // Failures are only logged; the list keeps whatever it showed before.
                runOnUiThread(() -> logError(arg1));
            }

            private void logError(String arg1) {
                LogUtils.debug(logTag, arg1);
            }
        });
    }

    private void suggest(String keyword) {
        // Empty or whitespace-only input sends no request, so clearing the box leaves the previous
        // results visible.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        if (this.search == null) {
            this.search = new TencentSearch(this);
        }
        SuggestionParam param = new SuggestionParam().keyword(keyword);
        this.search.suggestion(param, new HttpResponseListener() {

            @Override
            public void onSuccess(int arg0, BaseObject arg1) {
                if (arg1 != null) {
                    Message message = new Message();
                    message.what = SUGGESTION_WHAT;
                    message.obj = arg1;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(int arg0, final String arg1, final Throwable arg2) {
                runOnUiThread(() -> logError(arg1));
            }

            private void logError(String arg1) {
                LogUtils.debug(logTag, arg1);
            }
        });
    }

    private static class MessageHandler extends Handler {
        private WeakReference<SelectAddressActivity> activityRef;

        MessageHandler(SelectAddressActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been garbage-collected; the message is then dropped.
            SelectAddressActivity activity = activityRef.get();
            if (activity != null) {
                activity.dispatchMessage(msg);
            }
        }
    }

    /**
     * Both response kinds share one adapter, so whichever response arrives last decides what the
     * list shows. Message codes without a case are ignored.
     */
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case SUGGESTION_WHAT:
                showResults((BaseObject) msg.obj);
                break;
            case GEO_WHAT:
                showResults((BaseObject) msg.obj);
                break;
        }
    }

    /**
     * The adapter is created on the first response and updated in place afterwards; the scroll
     * back to the top keeps new results from opening mid-list.
     */
    protected void showResults(BaseObject obj) {
        if (adapter == null) {
            adapter = new SuggestAdapter(this, obj);
            listView.setAdapter(adapter);
        } else {
            adapter.setResult(obj);
        }
        listView.smoothScrollToPosition(0);
    }

    /**
     * Expects a non-null bean whose location is non-null, since location is dereferenced for the
     * log and for the lat and lng extras.
     */
    private void returnSelected(SearchResultBean bean) {
        LogUtils.debug(logTag, "SuggestionData:\naddress: " + bean.address + "\nid: " + bean.id + "\ntitle: " + bean.title + "\n"
                        + bean.location.toString());
        Intent data = new Intent();
        data.putExtra("address", bean.address);
        data.putExtra("title", bean.title);
        data.putExtra("lng", bean.location.lng);
        data.putExtra("lat", bean.location.lat);
        // setResult must come before onBackPressed so the result is in place when the activity
        // finishes.
        setResult(RESULT_CODE_ADDRESS, data);
        onBackPressed();
    }

    private void requestLocationPermission() {
        // Locating starts only from the grant callback; nothing here reacts to a denial.
        PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
                startLocating();
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

    }

    private void startLocating() {

        // Clears every listener held by the shared LocationUtils before registering this screen's,
        // so only this one stays registered there.
        LocationUtils.getInstance().removeAllListeners();

        // Both may have been nulled by stopLocating on a previous pause, so they are rebuilt here.
        if (locationManager == null) {
            locationManager = TencentLocationManager.getInstance(SelectAddressActivity.this);
        }
        if (locationListener == null) {
            locationListener = new LocationListener();
        }

        LocationUtils.getInstance().registerListener(locationManager,locationListener);

        // The return code is only logged. Code 0 means the listener was registered; 1 to 3 are
        // setup failures that leave no updates flowing.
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

    private class LocationListener implements TencentLocationListener{

        @Override
        public void onLocationChanged(TencentLocation location, int error, String reason) {
            // The callback may arrive off the main thread, and handleLocation touches the map,
            // marker and a toast, so it is moved onto the UI thread.
            runOnUiThread(() -> handleLocation(error, location, reason));
        }

        private void handleLocation(int error, TencentLocation location, String reason) {
            if (error == 0) {
                // The marker is added once on the first successful fix; every later fix only
                // repositions it.
                if (marker == null) {
                    marker = tencentMap.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude()))
                                    .icon(BitmapDescriptorFactory.defaultMarker())
                                    .anchor(0.5f, 1));
                }
                marker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));

                if (isFirstLocate) {
                    isFirstLocate = false;

                    // 移动到首次定位到的地点
                    CurrentLocationBean locationBean = AppCommon.getCurrentLocation();
                    // When the app already holds a stored current location, the first recentre
                    // goes there rather than to this fix.
                    if (locationBean != null) {
                        moveCenter(new LatLng(locationBean.getLatitude(), locationBean.getLongitude()));
                    } else {
                        moveCenter(new LatLng(location.getLatitude(), location.getLongitude()));
                    }
                }

            } else {
                AppUtils.showToast(SelectAddressActivity.this, "定位失败，失败原因：" + reason + "。请重新定位");
            }

        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {

            // Status codes map to log text; only status 2 (permission blocked) also shows a toast
            // to the user.
            String statusDesc = "";

            switch (status) {
                case 2:
                    statusDesc = "权限被禁止";
                    AppUtils.showToast(SelectAddressActivity.this, "系统已禁止使用定位权限,请开启。");
                    break;
                case 0:
                    statusDesc = "模块关闭";
                    break;
                case 1:
                    statusDesc = "模块开启";
                    break;
                case 3:
                    statusDesc = "GPS可用，代表GPS开关打开，且搜星定位成功";
                    break;
                case 4:
                    statusDesc = "GPS不可用，可能 gps 权限被禁止或无法成功搜星";
                    break;
                case 5:
                    statusDesc = "位置信息开关关闭，在android M系统中，此时禁止进行wifi扫描";
                    break;
            }

            LogUtils.debug(logTag + " location", "location status:" + status + ", " + desc +" " + statusDesc);

        }

    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();

        // Permission is requested on every resume, so locating restarts after each pause.
        requestLocationPermission();
    }

    @Override
    protected void onPause() {
        // Locating stops before the map is paused so no fix arrives while the map is inactive.
        stopLocating();

        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // After an earlier onPause the manager is already null here, so this call only clears the
        // LocationUtils listeners again.
        stopLocating();

        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Nulling the manager and listener forces startLocating to create new instances, and the null
     * checks let this be called twice in a row.
     */
    private void stopLocating() {
        LocationUtils.getInstance().removeAllListeners();

        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
        if (locationListener != null) {
            locationListener = null;
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_address;
    }
}
