/*
 * Hosts a web page in a BridgeWebView and answers the page's bridge calls with native features:
 * tokens, phone calls, location, a store map, address picking, order payment and going back. Each
 * page call lands in a handle method. Answers go back either through that call's CallBackFunction
 * or by calling a named handler on the page. Order data from the page passes through
 * handleOrderResponse into paymentCallback, which starts WeChat or Alipay payment; the results
 * return through an EventBus event or PayHandler and end in paySuccess or payFailed. Location
 * objects are built in startLocation and torn down by stopLocation, which runs after every
 * location result and in onPause and onDestroy.
 */
package com.dorvizo.casamiel.main.ui.home.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.home.js.JsLocationBean;
import com.dorvizo.casamiel.main.modle.bean.home.js.JsPhoneBean;
import com.dorvizo.casamiel.main.modle.bean.home.js.JsSelectAddressBean;
import com.dorvizo.casamiel.main.modle.bean.home.js.JsTokenBean;
import com.dorvizo.casamiel.main.modle.bean.my.UTokenBean;
import com.dorvizo.casamiel.main.modle.bean.order.TakeCodeBean;
import com.dorvizo.casamiel.main.modle.bean.pay.AliPayResult;
import com.dorvizo.casamiel.main.modle.bean.pay.PaymentResultBean;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;
import com.dorvizo.casamiel.main.modle.event.WXPayEvent;
import com.dorvizo.casamiel.main.popupwindow.MapPopupWindow;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.my.activity.SelectAddressActivity;
import com.dorvizo.casamiel.net.netModel.OpenTokenBean;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.LocationUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.dorvizo.casamiel.utils.PaymentHelper;
import com.dorvizo.casamiel.utils.WebViewUtils;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.OrderApi;
import unnamed.PermissionHelper;
import unnamed.SimpleApiCallback;

public class ChildrensDayActivity extends BaseActivity {

    /**
     * Extra key that start writes and initData reads to get the page address.
     */
    public static final String URL_KEY = "url";

    private BridgeWebView webView;
    private ProgressBar progressBar;
    /**
     * Taken from the page's order JSON only when it carries "orderType", so an older value stays
     * if a later call omits it; paySuccess skips the take-code lookup when it is 2.
     */
    int orderType = 0;

    /**
     * Starting page address; stays empty when the extra is missing, and handleGetToken also uses
     * its host as the reference host.
     */
    private String url = "";

    /**
     * Last result handed to paymentCallback.onSuccess; paySuccess reads its order code after
     * WeChat, Alipay or already-paid outcomes.
     */
    private PaymentResultBean paymentResult;
    private TencentLocationManager locationManager;
    private TencentLocationListener locationCallback;
    private TencentLocationRequest locationRequest;

    /**
     * Built once with the first store and then reused, with only the store swapped on later calls.
     */
    private MapPopupWindow mapPopupWindow;

    /**
     * Packs the address into a Bundle under URL_KEY, so initData of the new instance can find it.
     */
    public static void start(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL_KEY, url);
        ActivityUtils.startActivityWithBundle(context, ChildrensDayActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_childrens_day;
    }

    @Override
    protected void initView() {
        webView = (BridgeWebView) findViewById(R.id.mWebView);
        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // Created before initWebView so that startLocation always has a request to pass, whenever
        // the page asks.
        locationRequest = TencentLocationRequest.create();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(URL_KEY)) {
                // getString with a default gives "" when the key maps to null, so url is never
                // null here.
                url = bundle.getString(URL_KEY, "");
            }
        }

        initWebView();
    }

    protected int getStatusBarMode() {
        return 1;
    }

    /**
     * 初始化 WebView 并注册与 H5 的交互方法
     */
    private void initWebView() {
        String userAgent = WebViewUtils.getUserAgent(this, "CasaMiel");
        WebSettings webSettings = webView.getSettings();
        webSettings.setUserAgentString(userAgent);
        webSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks plain-http resources inside https pages; guarded because the setter exists
            // only from Lollipop on.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // DOM storage lets the page keep local storage data for this WebView.
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtils.debug(logTag, "progress: " + newProgress);
                // The bar hides at exactly 100 and otherwise shows the current percentage, e.g. 40
                // shows the bar at 40.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                LogUtils.debug(logTag, "onGeolocationPermissionsShowPrompt执行了");
                // The OS permission request is fired with no callback, and the WebView is told to
                // allow this origin at once, without waiting for the user's answer and without
                // storing the choice.
                PermissionHelper.requestPermissions(getSelf(), null, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                callback.invoke(origin, true, false);//注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });

        // The page loads from url, which is an empty string when no address was passed in.
        webView.loadUrl(url);

        //注册拦截器，获取 token
        webView.registerHandler("getToken", (data, function) -> handleGetToken(data, function));
        //拨打电话
        webView.registerHandler("callPhone", (data, function) -> handleCallPhone(data, function));
        //定位
        webView.registerHandler("webGetLocationCallAPP", (data, function) -> handleGetLocation(data, function));
        //导航
        webView.registerHandler("navigation", (data, function) -> handleNavigation(data, function));
        //下单支付的拦截器
        webView.registerHandler("webGetCreateOrderPay", (data, function) -> handleCreateOrderPay(data, function));
        //选择配送地址
        webView.registerHandler("webSelectAddress", (data, function) -> handleSelectAddress(data, function));
        //返回首页
        webView.registerHandler("webGetHome", (data, function) -> handleGoHome(data, function));

        // 立即向 H5 端发放一次 token
        webView.callHandler("getToken", buildTokenJson(), null);
    }

    /**
     * 跳转首页
     */
    private void handleGoHome(String data, CallBackFunction function) {
        // Goes through onBackPressed, so the page first steps back in its own history and the
        // activity closes only when no history is left.
        onBackPressed();
    }

    /**
     * 选择配送地址
     */
    private void handleSelectAddress(String data, CallBackFunction function) {
        // Request code 10001; the picked address comes back in onActivityResult, which sends it to
        // the page through webGetSelectAddress rather than through this call's callback.
        ActivityUtils.startActivityForResult(this, SelectAddressActivity.class, 10001);
    }

    /**
     * 下单支付的拦截器
     */
    private void handleCreateOrderPay(String data, CallBackFunction function) {
        // Empty data is dropped and the page gets no reply.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // The raw JSON text is passed on; parsing, the order type and the success or error branch
        // are all decided in handleOrderResponse.
        handleOrderResponse(data);
    }

    /**
     * web 页面调用导航的时候，我们直接在页面内实现导航
     */
    private void handleNavigation(String data, CallBackFunction function) {
        // Gson returns null for null or empty JSON text, and showStoreMap returns early on null,
        // so an empty request shows nothing.
        StoreBean store = new Gson().fromJson(data, StoreBean.class);
        showStoreMap(store);
    }

    /**
     * 请求定位权限并获取经纬度，地址信息
     */
    private void handleGetLocation(String data, CallBackFunction function) {
        // The data and callback are unused; the answer reaches the page later through
        // APPSendLocationCallWeb, sent both when permission is denied and when a location result
        // arrives.
        requestLocationPermission();
    }

    /**
     * 发起拨打电话
     */
    private void handleCallPhone(String data, CallBackFunction function) {
        // An empty or null payload gives a null bean and the call stops here.
        JsPhoneBean bean = new Gson().fromJson(data, JsPhoneBean.class);
        if (bean == null) {
            return;
        }
        String phone = bean.getPhone();
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        PermissionHelper.callPhone(getSelf(), phone);
    }

    /**
     * 回传 token 给 H5
     */
    private void handleGetToken(String data, CallBackFunction function) {
        String currentUrl = webView.getUrl();
        // Tokens go only to a page on the same host as the starting url; for example, after the
        // page navigates from host A to host B, getToken gets no reply.
        if (currentUrl == null || !TextUtils.equals(Uri.parse(currentUrl).getHost(), Uri.parse(url).getHost())) {
            return;
        }
        // The bridge may pass no callback, in which case nothing is returned.
        if (function != null) {
            function.onCallBack(buildTokenJson());
        }
    }

    @Override
    public void onSingleClick(View v) {
        // ib_back goes through onBackPressed, so it also walks back through the web history first.
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }

    /**
     * 用于显示地图信息
     */
    private void showStoreMap(StoreBean store) {
        if (store == null) {
            return;
        }
        // On later calls the same window is reused and only its store is replaced before it is
        // shown.
        if (mapPopupWindow == null) {
            mapPopupWindow = new MapPopupWindow(getSelf(), store);
        }
        mapPopupWindow.setStore(store);
        mapPopupWindow.d();
    }

    /**
     * Sends the bean as JSON to the page handler with no reply callback; the null check covers
     * calls that come before initView or after teardown.
     */
    private void sendLocationToWeb(@androidx.annotation.NonNull JsLocationBean bean) {
        if (webView == null) {
            return;
        }
        webView.callHandler("APPSendLocationCallWeb", new Gson().toJson(bean), null);
    }

    private void sendSelectAddressToWeb(JsSelectAddressBean bean) {
        if (webView == null) {
            return;
        }
        webView.callHandler("webGetSelectAddress", new Gson().toJson(bean), null);
    }

    /**
     * 生成传给页面的令牌 JSON
     */
    private String buildTokenJson() {
        // Each token is set only when stored, so a logged-out user gets a bean whose token fields
        // stay unset; the open token is "type access", e.g. type "Bearer" and token "abc" give
        // "Bearer abc".
        JsTokenBean bean = new JsTokenBean();
        OpenTokenBean openToken = AppCommon.getOpenToken(getSelf());
        UTokenBean uToken = AppCommon.getUToken(getSelf());
        if (openToken != null) {
            bean.setOpenToken(String.format("%s %s", openToken.getToken_type(), openToken.getAccess_token()));
        }
        if (uToken != null) {
            bean.setuToken(uToken.getAccess_token());
        }
        return new Gson().toJson(bean);
    }

    private void handleOrderResponse(@androidx.annotation.NonNull Object obj) {
        try {
            LogUtils.debug(logTag, obj.toString());
            // obj.toString() must be JSON object text; anything else throws and lands in the catch
            // below.
            JSONObject jsonObject = new JSONObject(obj.toString());
            if (jsonObject.has("orderType")) {
                orderType = jsonObject.getInt("orderType");
            }
            // getInt throws when "code" is missing or not a number, which ends the call in the
            // catch with no payment started.
            int code = jsonObject.getInt("code");
            if (code == 0) {
                if (paymentCallback != null) {
                    // With null content the whole object is parsed as the payment result, so
                    // fields sent at the top level still reach onSuccess.
                    String json = jsonObject.isNull("content") ? jsonObject.toString() : jsonObject.getString("content");
                    paymentCallback.onSuccess(new Gson().fromJson(json, PaymentResultBean.class));
                }
            } else {
                if (paymentCallback != null) {
                    // Null content gives an empty bean and a missing or null "msg" gives "", so
                    // the error path always gets non-null values.
                    PaymentResultBean paymentResultBean = jsonObject.isNull("content")
                            ? new PaymentResultBean()
                            : new Gson().fromJson(jsonObject.getString("content"), PaymentResultBean.class);
                    String msg = jsonObject.isNull("msg") ? "" : jsonObject.getString("msg");
                    paymentCallback.onErrorWithData(jsonObject.getInt("code"), msg, paymentResultBean);
                }
            }
        } catch (JSONException e) {
            // Bad JSON is only logged; the page gets no answer.
            e.printStackTrace();
        }
    }

    /**
     * Fed only by handleOrderResponse; on success it starts the payment chosen by payMethod, and
     * on error it maps codes to dialogs or generic handling.
     */
    SimpleApiCallback<PaymentResultBean> paymentCallback = new SimpleApiCallback<PaymentResultBean>() {

        @Override
        public void onError(int errCode, String msg) {
            // Only -39 and -40 get their own dialogs through handlePayError; every other code goes
            // to generic handling.
            if (errCode == -39 || errCode == -40) {
                handlePayError(errCode);
            } else {
                AppUtils.handleErrorCode(getSelf(), errCode, msg);
            }
        }

        @Override
        public void onSuccess(PaymentResultBean result) {
            // Stored before the null check, so a null result also clears the previous one that
            // paySuccess would read.
            paymentResult = result;
            if (paymentResult == null) {
                return;
            }
            // "1" starts WeChat, "2" starts Alipay, "3" only completes an order that is already
            // paid, and any other value does nothing.
            switch (paymentResult.getPayMethod()) {
                case "1":
                    // An already-paid order skips payment, shows a toast and opens the main screen
                    // with argument 3.
                    if (paymentResult.isPayed()) {
                        AppUtils.showToast(getSelf(), "您已支付");
                        AppCommon.openMainActivity(getSelf(), true, 3);
                        return;
                    }
                    try {
                        // The payment request is a JSON string; if it fails to parse, the error is
                        // only logged and WeChat is never opened.
                        JSONObject json = new JSONObject(paymentResult.getPaymentrequest());
                        PaymentHelper.getInstance().payWeChat(getSelf(), 1, json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "2":
                    if (paymentResult.isPayed()) {
                        AppUtils.showToast(getSelf(), "您已支付");
                        AppCommon.openMainActivity(getSelf(), true, 3);
                        return;
                    }
                    // Created lazily and reused; it holds this activity only weakly, so Alipay
                    // results can arrive on it.
                    if (payHandler == null) {
                        payHandler = new PayHandler(ChildrensDayActivity.this);
                    }
                    PaymentHelper.getInstance().payAlipay(ChildrensDayActivity.this, paymentResult.getPaymentrequest(),
                            payHandler);
                    break;
                case "3":
                    // Unpaid method 3 orders end here without any message.
                    if (paymentResult.isPayed()) {
                        paySuccess();
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the two codes that paymentCallback routes here lead to dialogs; any other value does
     * nothing.
     */
    private void handlePayError(int errCode) {
        switch (errCode) {
            case -39:
                AppCommon.showBindCardOrSettingDialog(getSelf());
                break;
            case -40:
                AppCommon.showInsufficientBalanceDialog(getSelf());
                break;
        }
    }

    //处理微信支付的结果
    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void onWxPayResultEvent(WXPayEvent event) {
        // Type 1 matches the 1 passed to payWeChat above, so events from other payment flows are
        // ignored.
        if (event.getType() != 1) {
            return;
        }
        BaseResp resp = event.getResp();
        if (resp == null) {
            return;
        }
        // Only responses of type 5 are handled; any other response type is ignored.
        if (resp.getType() != 5) {
            return;
        }
        // An error code of 0 counts as success and any other code, including a cancel, goes to
        // payFailed.
        if (resp.errCode != 0) {
            payFailed();
        } else {
            paySuccess();
        }
    }

    /**
     * Lazily built in paymentCallback for Alipay; null until the first Alipay payment.
     */
    private Handler payHandler;

    /**
     * 处理支付宝的支付结果
     */
    public void handlePayMessage(Message msg) {
        // Messages with any other what value are ignored.
        if (msg.what == PayHandler.PAY_FLAG) {
            @SuppressWarnings("unchecked")
            AliPayResult aliPayResult = new AliPayResult((Map<String, String>) msg.obj);
            LogUtils.debug(logTag, "aliPayResult: " + aliPayResult.toString());
            String resultInfo = aliPayResult.getResult(); // 同步返回需要验证的信息
            String resultStatus = aliPayResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                // Every other status, including an empty one, goes to payFailed.
                paySuccess();
            } else {
                payFailed();
            }
        }
    }

    /**
     * Static with a weak reference, so a late result does not keep a finished activity alive; once
     * the activity is collected the message is dropped.
     */
    private static class PayHandler extends Handler {
        public static final int PAY_FLAG = 12;

        private WeakReference<ChildrensDayActivity> activityRef;

        PayHandler(ChildrensDayActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChildrensDayActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handlePayMessage(msg);
        }
    }

    private void paySuccess() {
        // With a payment result and an order type other than 2, the take code is fetched first;
        // otherwise the success screen opens at once with a null code.
        if (paymentResult != null && orderType != 2) {
            Map<String, Object> params = new HashMap<>();
            params.put("ordercode", paymentResult.getOrderCode());
            OrderApi.getInstance().getOrderTakeDetail(getSelf(), params, new SimpleApiCallback<TakeCodeBean>() {
                // Holds the fetched result until onFinish, where it is used.
                private TakeCodeBean takeCodeResult;

                @Override
                public void onError(int errCode, String msg) {
                    AppUtils.handleErrorCode(getSelf(), errCode, msg);
                }

                @Override
                public void onSuccess(TakeCodeBean result) {
                    this.takeCodeResult = result;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The success screen opens here with the fetched take code, or with "" when no
                    // result was stored.
                    AppCommon.startSuccess(getSelf(), 0, takeCodeResult == null ? "" : takeCodeResult.getTakeCode(), true);
                }
            });
            return;
        }
        AppCommon.startSuccess(getSelf(), 0, null, true);
    }

    private void payFailed() {
        AppUtils.showToast(getSelf(), "支付失败");
        // After a failure the main screen opens with argument 0.
        AppCommon.openMainActivity(getSelf(), true, 0);
    }

    private void requestLocationPermission() {
        // Denial still answers the page with an empty location bean, so the page is never left
        // waiting on that path.
        PermissionHelper.requestPermissions(getSelf(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(List<String> perms) {
                startLocation();
            }

            @Override
            public void onDenied(List<String> perms) {
                super.onDenied(perms);
                sendLocationToWeb(new JsLocationBean());
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * 开始定位信息
     */
    private void startLocation() {
        // Clears earlier listeners so repeated page requests do not stack callbacks.
        LocationUtils.getInstance().removeAllListeners();
        if (locationManager == null) {
            locationManager = TencentLocationManager.getInstance(getSelf());
        }
        if (locationCallback == null) {
            locationCallback = new LocationCallback();
        }
        LocationUtils.getInstance().registerListener(locationManager, locationCallback);
        // The return code is only logged, with codes 0 to 3 each given a message; nothing is sent
        // to the page from here.
        int error = locationManager.requestLocationUpdates(locationRequest, locationCallback);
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
     * 关闭定位信息
     */
    private void stopLocation() {
        // Nulling the manager and listener makes the next startLocation build fresh ones.
        LocationUtils.getInstance().removeAllListeners();
        if (locationManager != null) {
            // Updates are removed while the listener is still set, before both are cleared.
            locationManager.removeUpdates(locationCallback);
            locationManager = null;
        }
        if (locationCallback != null) {
            locationCallback = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A location request still pending when the activity pauses is cancelled, so the page may
        // get no location answer.
        stopLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location is stopped before the WebView is torn down.
        stopLocation();
        //在执行WebView销毁时清空缓存数据
        webView.clearCache(true);
        //先删除WebView中所有的View
        webView.removeAllViews();
        //执行WebView销毁
        webView.destroy();
    }

    @Override
    public void onBackPressed() {
        // Steps back within the page first, and only closes the activity when the WebView has no
        // history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two result codes carry addresses in different shapes: 10001 carries float extras on the
        // Intent, and 2001 carries double values in its Bundle.
        if (resultCode == 10001 && data != null) {
            JsSelectAddressBean addressBean = new JsSelectAddressBean();
            JsSelectAddressBean.LatlngBean latlng = new JsSelectAddressBean.LatlngBean();

            if (data.hasExtra("lng")) {
                // Missing coordinates leave the LatlngBean at its defaults, and present floats are
                // widened when set.
                latlng.setLng(data.getFloatExtra("lng",  0));
            }
            if (data.hasExtra("lat")) {
                latlng.setLat(data.getFloatExtra("lat", 0));
            }
            if (data.hasExtra("address")) {
                addressBean.setPoiaddress(data.getStringExtra("address"));
            }
            if (data.hasExtra("title")) {
                addressBean.setPoiname(data.getStringExtra("title"));
            }
            addressBean.setLatlng(latlng);
            sendSelectAddressToWeb(addressBean);
        }
        if (resultCode == 2001 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String title = bundle.containsKey("title") ? bundle.getString("title") : "";
                String address = bundle.containsKey("address") ? bundle.getString("address") : "";
                // Missing keys give empty strings and 0 coordinates, so the page always gets a
                // full bean.
                double lat = bundle.containsKey("lat") ? bundle.getDouble("lat") : 0f;
                double lng = bundle.containsKey("lng") ? bundle.getDouble("lng") : 0f;

                JsSelectAddressBean addressBean = new JsSelectAddressBean();
                JsSelectAddressBean.LatlngBean latlng = new JsSelectAddressBean.LatlngBean();
                latlng.setLat(lat);
                latlng.setLng(lng);
                addressBean.setLatlng(latlng);
                addressBean.setPoiaddress(address);
                addressBean.setPoiname(title);
                sendSelectAddressToWeb(addressBean);
            }
        }
    }

    private class LocationCallback implements TencentLocationListener {
        @Override
        public void onLocationChanged(final TencentLocation location, final int error, final String reason) {
            // The SDK callback may come off the main thread, so the toast and the WebView call are
            // moved to the UI thread.
            ChildrensDayActivity.this.runOnUiThread(() -> handleLocationResult(error, location, reason));
        }

        /**
         * Acts as a one-shot result: the first callback answers the page and then stopLocation
         * removes the listener.
         */
        private void handleLocationResult(int error, TencentLocation location, String reason) {
            JsLocationBean jsLocationBean = new JsLocationBean();
            // On failure the bean keeps its defaults but is still sent, so the page always gets an
            // answer.
            if (error == 0) {
                jsLocationBean.setLat(location.getLatitude());
                jsLocationBean.setLng(location.getLongitude());
                jsLocationBean.setLocation(location.getName());
            } else {
                String format = "定位失败，失败原因：%s。请重新定位";
                String msg = String.format(format, reason);
                AppUtils.showToast(getSelf(), msg);
            }
            sendLocationToWeb(jsLocationBean);
            stopLocation();
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {
            String statusMsg = "";
            // Every status is only logged, and status 2 also shows a toast asking the user to
            // enable location.
            switch (status) {
                case 3:
                    statusMsg = "GPS可用，代表GPS开关打开，且搜星定位成功";
                    break;
                case 4:
                    statusMsg = "GPS不可用，可能 gps 权限被禁止或无法成功搜星";
                    break;
                case 5:
                    statusMsg = "位置信息开关关闭，在android M系统中，此时禁止进行wifi扫描";
                    break;
                case 1:
                    statusMsg = "模块开启";
                    break;
                case 0:
                    statusMsg = "模块关闭";
                    break;
                case 2:
                    statusMsg = "权限被禁止";
                    AppUtils.showToast(getSelf(), "系统已禁止使用定位权限,请开启。");
                    break;
            }
            LogUtils.debug(logTag + " location", "location status:" + status + ", " + desc + " " + statusMsg);
        }
    }
}
