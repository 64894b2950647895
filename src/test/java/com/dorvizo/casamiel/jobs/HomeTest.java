/*
 * Drives MainActivity under Robolectric against the test backend (backend.ShopServer) and checks
 * several paths: the home tab's banners and hot items, the counter scanner, the pay tab's login
 * and card gates, the version check and download, the back-key exit dialog, and the Children's Day
 * H5 page. Most tests start MainActivity, act through the AppTest helpers and then assert on the
 * activity that next reports, or on the dialog or toast left behind. The Children's Day tests
 * chain the private helpers in a fixed order. inChildrensDayPromotion moves the shop server's
 * clock, tapChildrensDay and childrensDay open and finish the page, tokenGiven reads the token the
 * app handed it, pageOrders posts an order with that token, and fromPage feeds the backend's reply
 * back through the page's bridge.
 */
package com.dorvizo.casamiel.jobs;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorvizo.casamiel.AppTest;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.UpdateManager;
import com.dorvizo.casamiel.main.ui.countrysend.activity.QGSProductDetailActivity;
import com.dorvizo.casamiel.main.ui.groupon.activity.GrouponHomeActivity;
import com.dorvizo.casamiel.main.ui.home.activity.ChildrensDayActivity;
import com.dorvizo.casamiel.main.ui.home.activity.MainActivity;
import com.dorvizo.casamiel.main.ui.home.activity.SuccessActivity;
import com.dorvizo.casamiel.main.ui.home.activity.WebActivity;
import com.dorvizo.casamiel.main.ui.my.activity.LoginActivity;
import com.dorvizo.casamiel.main.ui.my.activity.RechargeActivity;
import com.dorvizo.casamiel.main.ui.my.activity.SettingActivity;
import com.dorvizo.casamiel.main.ui.store.activity.PaymentCodeActivity;
import com.dorvizo.casamiel.main.ui.store.activity.ProductDetailActivity;
import com.dorvizo.casamiel.utils.DateUtils;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home with the backend's banners, banner links, store QR codes, the Children's Day page, pay tab, update check, exit. */
public class HomeTest extends AppTest {

    /**
     * Requires the activity reached from from to be of class cls and to carry an int extra "id"
     * equal to id, then returns it so callers can read its views. If the intent has no extras,
     * getExtras() is null and the call throws instead of failing an assertion.
     */
    private static Activity opened(Activity from, Class<?> cls, int id) throws Exception {
        Activity a = next(from);
        assertEquals(cls, a.getClass());
        assertEquals(id, a.getIntent().getExtras().getInt("id"));
        return a;
    }

    /**
     * Reads the dialog_message view of the dialog currently showing, so it only works for dialogs
     * built on that layout.
     */
    private static String message() {
        return ((TextView) dialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void homeShowsTheBackendsBannersAndTheyOpenTheirProducts() throws Exception {
        MainActivity main = start(MainActivity.class);
        assertNotNull(find(main, "蛋糕预定"));
        assertNotNull(find(main, "外卖"));
        // The banner widget's first child is taken as its ViewPager, and its adapter count must be
        // positive, or no banners came from the backend.
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        assertTrue("no banners", pager.getAdapter().getCount() > 0);
        // Current item modulo 2 picks which banner is on screen. The test expects even positions
        // to hold the product banner (id 101) and odd positions the mall banner (id 201), so item
        // 3 gives 1 and expects QGSProductDetailActivity.
        int shown = pager.getCurrentItem() % 2;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only the page whose left edge equals the pager's scroll offset is on screen. The
            // neighbours the pager keeps off screen are skipped, so only the visible banner is
            // checked and tapped.
            if (pager.getChildAt(i).getLeft() != pager.getScrollX()) continue;
            assertNotNull("the picture didn't come", ((ImageView) pager.getChildAt(i)).getDrawable());
            tap(pager.getChildAt(i));
        }
        // The started activity is checked only after settle, so the work queued by the tap has
        // run.
        settle();
        if (shown == 0) opened(main, ProductDetailActivity.class, 101);
        else opened(main, QGSProductDetailActivity.class, 201);
    }

    @Test
    public void hotItemsFollowTheirLinkTypes() throws Exception {
        MainActivity main = start(MainActivity.class);
        // Each hot slot is scrolled into view before it is clicked. The four slots cover a product
        // (101), a mall product (202), a web link and the group-buy home.
        scrollTo(main, R.id.iv_hot1);
        click(main, R.id.iv_hot1);
        opened(main, ProductDetailActivity.class, 101);
        scrollTo(main, R.id.iv_hot4);
        click(main, R.id.iv_hot4);
        opened(main, QGSProductDetailActivity.class, 202);
        scrollTo(main, R.id.iv_hot5);
        click(main, R.id.iv_hot5);
        // WebActivity gets id 1 in its extras, and the URL it loads must carry the same value as
        // the id query parameter.
        WebView web = opened(main, WebActivity.class, 1).findViewById(R.id.mWebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("?id=1"));
        scrollTo(main, R.id.iv_hot3);
        click(main, R.id.iv_hot3);
        // The group-buy entry is checked by class only, since opened would require an id extra.
        assertEquals(GrouponHomeActivity.class, next(main).getClass());
    }

    /** Scans the code at the counter: the home tab's scanner answers with it. */
    private static void scan(MainActivity main, String code) {
        // Clicking the scan area must start an activity for result whose class name ends in
        // CaptureActivity. The test then hands back RESULT_OK with the code under the codedContent
        // extra, as the scanner would, and settles so MainActivity's result handling runs.
        click(main, R.id.ll_scan);
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        assertTrue(scanner.getComponent().getClassName().endsWith("CaptureActivity"));
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("codedContent", code));
        settle();
    }

    @Test
    public void scanningAStoreCodeOpensRechargeForThatStore() throws Exception {
        // A member with a card who scans SHOP0002 lands on RechargeActivity, with that store's
        // name shown between angle brackets.
        loginWithCard();
        MainActivity main = start(MainActivity.class);
        scan(main, "SHOP0002");
        Activity recharge = next(main);
        assertTrue(recharge instanceof RechargeActivity);
        assertEquals("< 陆家嘴店 >", text(recharge, R.id.tv_store_name));
    }

    @Test
    public void scanningNeedsAKnownCodeAndACard() {
        // Logged in without a card: an unknown code only toasts that the store QR code is invalid.
        // A known store code gets past that check and shows a dialog sending the user to settings
        // to apply for or bind a card.
        login();
        MainActivity main = start(MainActivity.class);
        scan(main, "NOPE");
        assertEquals("无效的门店二维码", toast());
        scan(main, "SHOP0001");
        assertTrue(message().contains("请先前往设置申请或绑定"));
    }

    @Test
    public void payTabOpensThePayCodeOnlyForACardHolder() throws Exception {
        // The same MainActivity is checked in three states. Logged out, the pay tab prompts for
        // login and yes opens LoginActivity. Logged in without a card, yes opens SettingActivity.
        // With a card, the tab opens PaymentCodeActivity with no dialog.
        MainActivity main = start(MainActivity.class);
        click(main, R.id.mTab_pay);
        assertEquals("您还没有登录，请先登录！", message());
        tap(dialog().findViewById(R.id.dialog_yes));
        assertEquals(LoginActivity.class, next(main).getClass());

        login();
        click(main, R.id.mTab_pay);
        tap(dialog().findViewById(R.id.dialog_yes));
        assertEquals(SettingActivity.class, next(main).getClass());

        loginWithCard();
        click(main, R.id.mTab_pay);
        assertEquals(PaymentCodeActivity.class, next(main).getClass());
    }

    @Test
    public void sameVersionOnTheServerShowsNoUpdateDialog() {
        // With the server's version unchanged, no dialog shows on start. isNewVersion treats its
        // second argument as the candidate and compares segments as numbers, not text: 1.10 beats
        // 1.9, and 1.0.1 beats 1.0. 1.0 against 1.0.0 and 1.9.9 against 2.0 are not newer.
        start(MainActivity.class);
        assertNull(dialog());
        assertTrue(UpdateManager.isNewVersion("1.9", "1.10"));
        assertTrue(UpdateManager.isNewVersion("1.0", "1.0.1"));
        assertFalse(UpdateManager.isNewVersion("1.0.0", "1.0"));
        assertFalse(UpdateManager.isNewVersion("2.0", "1.9.9"));
    }

    @Test
    public void aNewerVersionOnTheServerIsDownloadedAndInstalled() throws Exception {
        ((JsonObject) field(field(backend.ShopServer.start(), "shop"), "d")).getAsJsonObject("appVersion").addProperty("version", "1.1.0");
        // The shop's appVersion was raised to 1.1.0 just before, so starting MainActivity must
        // find an update. The manifest's requested permissions are read so that installs are
        // allowed only if REQUEST_INSTALL_PACKAGES is listed.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String[] asked = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // the person allowed this app to install apps, which the system offers only to an app that asks for it
        shadowOf(pm).setCanRequestPackageInstalls(Arrays.asList(asked).contains(Manifest.permission.REQUEST_INSTALL_PACKAGES));
        // External storage is marked mounted because the apk is written under
        // getExternalStorageDirectory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = start(MainActivity.class);
        assertTrue(find(dialog().getWindow().getDecorView(), "发现新版本") != null);
        // Accepting the dialog downloads the apk. After settle, the next started activity must be
        // an ACTION_INSTALL_PACKAGE intent whose data ends with the downloaded file's name, and
        // that file must be non-empty.
        tap(dialog().findViewById(R.id.dialog_yes));
        settle();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        File apk = new File(Environment.getExternalStorageDirectory(), "CasaMiel/casamiel/download/bakery-1.0.0.apk");
        assertTrue(apk.length() > 0);
        assertTrue(install.getDataString(), install.getDataString().endsWith(apk.getName()));
    }

    @Test
    public void backKeyAsksBeforeClosingTheApp() {
        // The first back press shows the exit question, and cancel dismisses it without finishing
        // the activity. A second press followed by yes finishes MainActivity once settle has run.
        MainActivity main = start(MainActivity.class);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("您确定要退出吗？", message());
        tap(dialog().findViewById(R.id.dialog_cancel));
        assertNull(dialog());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap(dialog().findViewById(R.id.dialog_yes));
        settle();
        assertTrue(main.isFinishing());
    }

    /** What the H5 page does: calls the app through the JS bridge (an answer wanted when it names a callback). */
    private static void fromPage(WebView web, String handler, String data, String callback) throws Exception {
        // Fetches the object registered on the WebView as BridgeNative and calls its send(handler,
        // data, callback) by reflection, as the page's JavaScript would. getDeclaredMethod sees
        // only methods declared on that class, not inherited ones. setAccessible lets the call
        // through whatever access send has, and settle then runs the app's reaction.
        Object bridge = shadowOf(web).getJavascriptInterface("BridgeNative");
        Method send = bridge.getClass().getDeclaredMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, handler, data, callback);
        settle();
    }

    /** The uToken in the last script the app ran in the page, to the page's handler or callback named: a call or an answer, its data the second argument. */
    private static String tokenGiven(WebView web, String to) throws Exception {
        // The last evaluated script must look like name(arg0, arg1, ...). The text between the
        // first '(' and the last ')' is wrapped in brackets and parsed as a JSON array. For
        // example, f("cb_1","{\"uToken\":\"abc\"}") yields ["cb_1", "{\"uToken\":\"abc\"}"].
        // Argument 0 must equal to, and argument 1 must be a string of JSON with a uToken field,
        // here abc.
        String js = shadowOf(web).getLastEvaluatedJavascript();
        JSONArray args = new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')) + "]");
        assertEquals(js, to, args.getString(0));
        return new JSONObject(args.getString(1)).getString("uToken");
    }

    /** The page orders a cake on the backend with the token the app handed it. */
    private static String pageOrders(String uToken, int quantity) throws Exception {
        // Posts straight to the server named by the api.server system property, bypassing the app,
        // with only the u-token header as credentials. The body orders goods 1012 in the given
        // quantity at store 1 with payMethod 3. The raw response text is returned unparsed so it
        // can be passed on to the bridge. An HTTP status of 400 or more makes getInputStream
        // throw.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.server") + "/api/v3.1/Order/CreateOrder").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("u-token", uToken);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"storeId\":1,\"payMethod\":3,\"goodsList\":[{\"goodsBaseId\":1012,\"goodsQuantity\":" + quantity + "}]}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The server's clock at a day of the Children's Day promotion (2019-05-15 to 06-06). */
    private static void inChildrensDayPromotion() throws Exception {
        // Sets the shop server's private clockSkew field to the gap between a fixed moment inside
        // the promotion and now. That shifts the server's clock to that moment; the gap is
        // negative whenever now is later.
        Object shop = field(backend.ShopServer.start(), "shop");
        Field skew = shop.getClass().getDeclaredField("clockSkew");
        skew.setAccessible(true);
        skew.setLong(shop, DateUtils.parseMillis("2019-05-20 10:00:00") - System.currentTimeMillis());
    }

    /** Taps home's Children's Day entry. */
    private static void tapChildrensDay(MainActivity main) {
        // The entry must actually be shown after scrolling, not just present in the layout, before
        // it is clicked.
        scrollTo(main, R.id.tv_liuyi);
        assertTrue(main.findViewById(R.id.tv_liuyi).isShown());
        click(main, R.id.tv_liuyi);
    }

    /** The Children's Day page that a tap opened: it has loaded its H5 page, which reaches the app through the bridge. */
    private static WebView childrensDay(Activity from) throws Exception {
        // The page must have loaded its fixed H5 address. The shadow WebView does not run the
        // page, so onPageFinished is invoked by hand to trigger the app's on-load work, including
        // the getToken call that the callers read next.
        Activity page = next(from);
        assertTrue(page instanceof ChildrensDayActivity);
        WebView web = page.findViewById(R.id.mWebView);
        assertEquals("https://api.bakery.example/web/index.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    @Test
    public void childrensDayPagePaidByCardShowsTheTakeCode() throws Exception {
        // Logged out, the entry shows the login prompt. Once logged in with a card, the same tap
        // opens the page. The order posted with the app's token is passed to webGetCreateOrderPay
        // with an empty callback, and the app must open SuccessActivity showing that payment
        // succeeded.
        inChildrensDayPromotion();
        MainActivity main = start(MainActivity.class);
        tapChildrensDay(main);
        assertEquals("您还没有登录，请先登录！", message());

        loginWithCard();
        tapChildrensDay(main);
        WebView web = childrensDay(main);
        Activity page = (Activity) web.getContext();
        fromPage(web, "webGetCreateOrderPay", pageOrders(tokenGiven(web, "getToken"), 1), ""); // the token the app handed the page on its load
        Activity success = next(page);
        assertTrue(success instanceof SuccessActivity);
        assertNotNull(find(success, "支付成功"));
    }

    @Test
    public void childrensDayPageOverTheBalanceOffersRecharge() throws Exception {
        // Here the page is reached from a store's tag on the cake screen rather than from home.
        // Asking for the token with callback cb_1 makes the app answer by calling cb_1, which
        // tokenGiven checks. Ordering 2 makes the backend answer code -40. Passing that answer to
        // the bridge must bring a dialog about insufficient balance.
        inChildrensDayPromotion();
        loginWithCard();
        pickStore("人民广场店");
        Activity cake = tile("蛋糕预定");
        tap(ad(cake).findViewById(R.id.iv_liuyi)); // the store's 六一 tag
        WebView web = childrensDay(cake);
        fromPage(web, "getToken", "", "cb_1"); // the page asks for the token
        String answer = pageOrders(tokenGiven(web, "cb_1"), 2);
        assertEquals(-40, new JSONObject(answer).getInt("code"));
        fromPage(web, "webGetCreateOrderPay", answer, "");
        assertTrue(message(), message().contains("余额不足"));
    }
}
