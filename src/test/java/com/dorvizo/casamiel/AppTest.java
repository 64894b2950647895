package com.dorvizo.casamiel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Rect;
import android.os.SystemClock;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.order.OrderBean;
import com.dorvizo.casamiel.main.modle.bean.pay.QGSPaymentResultBean;
import com.dorvizo.casamiel.main.ui.home.activity.MainActivity;
import com.dorvizo.casamiel.main.ui.my.activity.BindCardActivity;
import com.dorvizo.casamiel.main.ui.my.activity.LoginActivity;
import com.dorvizo.casamiel.main.ui.order.fragment.OrderFragment;
import com.dorvizo.casamiel.main.ui.store.activity.ProductDetailActivity;
import com.dorvizo.casamiel.main.ui.store.activity.SelectTakeSelfStoreActivity;
import com.dorvizo.casamiel.main.ui.store.activity.SubmitOrderActivity;
import com.dorvizo.casamiel.utils.ButtonUtils;
import com.dorvizo.casamiel.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import unnamed.AddressApi;
import unnamed.MallApi;
import unnamed.OrderApi;
import unnamed.SimpleApiCallback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the backend stand-in, a device that grants permissions, the looper, and a signed-in member. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp") // a phone's screen
public abstract class AppTest {
    /**
     * Everything the app and the backend print also lands here, so smsCode can read the codes the
     * backend logs.
     */
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * Every activity a test opened, in order; settle draws their frames, and resume, newIntent and
     * closeScreens look them up here.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();
    private static boolean teed;
    /**
     * Seeded from the clock so phone numbers differ between runs; 123456789 ms seeds 23456789, and
     * the next number is then 13923456790.
     */
    private static final AtomicLong phones = new AtomicLong(System.currentTimeMillis() % 100000000L);

    /** Before the app starts: the backend up and the app's setting pointed at it; each sandbox (a graphics mode has its own) has its backend and log. */
    @BeforeClass
    public static void startBackend() {
        // System.out is wrapped only once, so later test classes do not add a second copy of every
        // line.
        if (!teed) {
            teed = true;
            System.setOut(new PrintStream(new TeeStream(System.out, log), true));
        }
        System.setProperty("api.server", backend.ShopServer.start().url());
    }

    /** A fresh backend, permissions granted as a device would, and the preferences of this run's app. */
    @Before
    public void setUpDevice() throws Exception {
        // Every test starts from the backend's initial state: no members, orders or addresses left
        // from earlier tests.
        backend.ShopServer.start().reset();
        Application app = RuntimeEnvironment.getApplication();
        // Intents left from an earlier test would otherwise be the first that next() picks up.
        shadowOf(app).clearNextStartedActivities();
        // All the permissions the manifest requests are granted, so no permission prompt comes up.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The helper is a singleton; clearing it makes getInstance build it again on this test's
        // application.
        Field instance = PreferenceHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Marks the first launch as done.
        PreferenceHelper.getInstance(app).setFirstLaunch(false);
    }

    /** Lets 3 s of the app's timers pass, waiting for each request to the backend to be answered; scrolls run on as drawn frames would run them. */
    public static void settle() {
        okhttp3.Dispatcher http = com.zhouyou.http.b.getOkHttpClient().dispatcher();
        int quiet = 0;
        // At least 30 rounds of 100 ms (3 s of the looper's time); after that it goes on until 10
        // rounds in a row start with no HTTP call running.
        for (int i = 0; i < 30 || quiet < 10; i++) {
            try {
                Thread.sleep(10);
                // Waits up to 1000 × 5 ms = 5 s for the HTTP client's running calls; any call seen
                // here restarts the quiet count.
                for (int wait = 0; http.runningCallsCount() > 0 && wait < 1000; wait++) {
                    quiet = 0;
                    Thread.sleep(5);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            quiet++;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Without this, a pager scrolled by a tap never reaches its page, because Robolectric
            // does not draw frames.
            for (ActivityController<?> controller : started) frame(controller.get().getWindow().getDecorView());
        }
        try { // a person's next tap comes after that pause, past the app's double-tap guard
            Field last = ButtonUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** What drawing a frame does for a scroll in flight (a tab's pager after a tap): each view computes its scroll. */
    private static void frame(View v) {
        // Goes depth-first over the whole tree, so nested scrollers advance as well.
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) frame(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Lets real time pass too, for the app's java.util.Timer polling (the pay code is checked every 2 s). */
    public static void pause(long millis) {
        // Each settle takes at least 30 × 10 ms = 300 ms of real time, so pause(2000) runs about
        // six of them or fewer.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            settle();
        }
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start, resume and makes the window visible; the controller is
        // recorded before settling so its frames are drawn.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        settle();
        return controller.get();
    }

    /** The screens a test opened are closed, so that none of them still listens to later tests' events. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        started.clear();
    }

    /** Opens the activity that the given one started, as the system would. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        // Takes the intent from the queue, so the same intent is never opened twice.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** A screen again once the one above it has closed: paused and resumed, as the system does. */
    public static void resume(Activity activity) {
        for (ActivityController<?> controller : started) {
            // Matches by identity; an activity this class did not start is left alone.
            if (controller.get() == activity) controller.pause().resume();
        }
        settle();
    }

    /** An intent the system hands to a screen that runs (a single-task one): through its onNewIntent, as the system does. */
    public static <T extends Activity> T newIntent(T activity, Intent intent) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) controller.newIntent(intent);
        }
        settle();
        return activity;
    }

    /** Taps a tile of the home screen (蛋糕预定, 全国送, 外卖) and opens the screen it starts. */
    public static Activity tile(String name) throws Exception {
        MainActivity main = start(MainActivity.class);
        tap(find(main, name));
        return next(main);
    }

    /** Opens an entry of the 我的 tab: 我的拼团, 消费记录, 券包, 地址管理, 发票管理 or 设置. */
    public static Activity mine(String entry) throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.mTab4);
        tap(row(main.findViewById(R.id.rv_options), entry));
        return next(main);
    }

    /** Scrolls the home list down, as a person would, until the view shows. */
    public static void scrollTo(Activity main, int id) {
        RecyclerView list = main.findViewById(R.id.mRecycleView);
        // At most 20 steps of 100 px (2000 px); it stops once the view exists and is shown.
        for (int i = 0; i < 20 && (main.findViewById(id) == null || !main.findViewById(id).isShown()); i++) {
            list.scrollBy(0, 100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The orders tab's page (0 待付款, 1 待提货, 2 待发货, 3 待送达, 4 全部订单). */
    public static RecyclerView orders(MainActivity main, int tab) {
        OrderFragment orders = null;
        // The last OrderFragment found is used.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof OrderFragment) orders = (OrderFragment) f;
        assertNotNull("no orders page", orders);
        tab(orders.requireView().findViewById(R.id.magic_indicator), tab);
        // The child fragments are assumed to be in the same order as the tab titles.
        return orders.getChildFragmentManager().getFragments().get(tab).requireView().findViewById(R.id.mRecycleView);
    }

    /** Taps the title of a tab strip's page (a MagicIndicator's title views, in order). */
    public static void tab(View strip, int page) {
        List<View> titles = new ArrayList<>();
        titles(strip, titles);
        tap(titles.get(page));
    }

    private static void titles(View v, List<View> out) {
        // A title view's own children are not searched, so each title counts once, in view order.
        if (v instanceof IPagerTitleView) out.add(v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) titles(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Taps the first order on a page of the orders tab and opens its detail. */
    public static Activity firstOrder(int tab) throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.mTab3);
        tap(item(orders(main, tab), 0));
        return next(main);
    }

    /** A screen that has finished hands its result back to the one that started it. */
    public static void returnResult(Activity done, Activity caller) {
        // The finished screen's own intent is the one the caller started (next() starts it with
        // that intent), which lets the shadow match the request.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        settle();
    }

    /** On a place picker (map search): searches the place, takes the first found and hands it back to the screen that opened the picker. */
    public static void pickPlace(Activity picker, int searchField, String place, Activity caller) {
        type(picker, searchField, place);
        settle();
        ListView places = picker.findViewById(R.id.listView);
        // Row 0 of the list is the first place found.
        tap(places.getChildAt(0));
        settle();
        returnResult(picker, caller);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        tap(view);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The device knows where it is. */
    public static void here(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts under a view, a line each. */
    public static String texts(View v) {
        // Any TextView ends the descent, EditText and Button included; a view that is neither a
        // text nor a group gives "".
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The first text view drawn under root whose text contains s. */
    public static TextView find(View root, String s) {
        // Hidden views and views not laid out (width 0) are skipped, so only text a person could
        // see is matched.
        if (root instanceof TextView && root.isShown() && root.getWidth() > 0 && ((TextView) root).getText().toString().contains(s)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), s);
                if (t != null) return t;
            }
        }
        return null;
    }

    public static TextView find(Activity a, String s) {
        return find(a.getWindow().getDecorView(), s);
    }

    /** Scrolls the list until a row shows s. */
    public static TextView seek(RecyclerView list, String s) {
        // One position at a time with a settle after each, so rows bound late are searched too;
        // null when no row ever shows s.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle();
            TextView t = find(list, s);
            if (t != null) return t;
        }
        return null;
    }

    /** The row of the list that shows s. */
    public static View row(RecyclerView list, String s) {
        View v = seek(list, s);
        assertNotNull("no row shows " + s, v);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /** How many rows the screen's list (R.id.mRecycleView) holds. */
    public static int rows(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.mRecycleView)).getAdapter().getItemCount();
    }

    /** The row at a position of a list, scrolled into view. */
    public static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        // The position has to be bound after the scroll and settle.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger's tap on the middle of a view, scrolled whole into sight first as a person would. */
    public static void tap(View v) {
        touch(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /** A finger's tap at a point of a view (from its top left), the view scrolled whole into sight first. */
    public static void touch(View v, float x, float y) {
        touch(v, x, y, 50);
    }

    /** A finger held on the middle of a view for a second (a long press). */
    public static void press(View v) {
        touch(v, v.getWidth() / 2f, v.getHeight() / 2f, 1000);
    }

    private static void touch(View v, float x, float y, long held) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // what shows is drawn before a finger comes
        // Scrolls immediately, with no animation, so the next steps see the final position.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // From here on x and y are screen coordinates, which is what the root's touch dispatch
        // expects.
        x += at[0];
        y += at[1];
        Rect shown = new Rect();
        // A point that lies outside the visible part of the view (clipped or off screen) fails,
        // just as no finger could reach it.
        assertTrue("a finger can't reach " + v, v.isShown() && v.getGlobalVisibleRect(shown) && shown.contains((int) x, (int) y));
        View root = v.getRootView();
        // Down and up share one down time; the up comes held ms later, so 1000 ms counts as a long
        // press and 50 ms as a tap.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The looper runs while the finger is down, so the long-press timer can fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(held));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + held, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** The content of the popup that shows. */
    public static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no popup", p != null && p.isShowing());
        return p.getContentView();
    }

    /** The topmost dialog that shows. */
    public static Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog back, skipping dismissed ones; null when none shows.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The member card's balance, as the backend has it now. */
    public static double balance() {
        AppCommon.syncCardInfo();
        settle();
        // Throws if the card's total is missing or is not a number.
        return Double.parseDouble(AppCommon.getVipCard(app()).getTotalmoney());
    }

    /** A call to the backend from outside the app (a till, another phone). */
    public static String post(String path, String token) throws Exception {
        // Goes to the same backend the app uses, but outside the app's HTTP client; an error
        // status throws from getInputStream.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.server") + path).openConnection();
        c.setRequestMethod("POST");
        // With no token the request is sent anonymously.
        if (token != null) c.setRequestProperty("u-token", token);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A default delivery address in the member's book (the mall's and the vouchers'): 王小明, 南京东路1号. */
    public static void address() {
        Map<String, Object> p = new HashMap<>();
        p.put("realName", "王小明");
        p.put("phone", "13900000000");
        p.put("fullAddress", "上海市 上海市 黄浦区 南京东路1号");
        p.put("isDefault", true);
        MallApi.getInstance().saveAddress(app(), p, new Call<Object>() {
            public void onSuccess(Object o) {
            }
        });
        settle();
    }

    /** Moves an order's time ("created" or "paid") back on the backend, as if that long had passed since. */
    public static void age(String orderCode, String when, long millis) throws Exception {
        // Reaches into the backend by reflection: shop.routes is keyed by path, and the order
        // route holds a backend.Trade whose orders map is keyed by order code.
        Object route = ((Map<?, ?>) field(field(backend.ShopServer.start(), "shop"), "routes")).get("/api/v3/mall/getorderbase");
        for (Field f : route.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            if (f.getType().getName().equals("backend.Trade")) {
                Object order = ((Map<?, ?>) field(f.get(route), "orders")).get(orderCode);
                Field at = order.getClass().getDeclaredField(when);
                at.setAccessible(true);
                // Subtracts millis, so the stored time moves into the past; when must name a long
                // field of the order.
                at.setLong(order, at.getLong(order) - millis);
            }
        }
    }

    public static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** An answer of the app's API classes, for a test that sets the backend's state through them; an error fails the test. */
    public abstract static class Call<T> extends SimpleApiCallback<T> {
        public void onError(int code, String msg) {
            fail(msg);
        }
    }

    /** The SMS code the backend wrote to its log for this phone. */
    public static String smsCode(String mobile) {
        // The number is inserted unquoted into the pattern, so it is expected to be digits only.
        Matcher m = Pattern.compile("\\[sms\\] " + mobile + " 验证码 (\\d+)").matcher(log.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        assertNotNull("no SMS code for " + mobile, code);
        return code;
    }

    public static String newPhone() {
        // Always 11 digits: the counter is padded to 8, and after 99999999 it wraps to 00000000.
        return "139" + String.format("%08d", phones.incrementAndGet() % 100000000L);
    }

    /** Signs a new member in through LoginActivity, as a person would; returns the phone number. */
    public static String login() {
        return login(start(LoginActivity.class));
    }

    /** Signs a new member in on a login screen that shows. */
    public static String login(Activity login) {
        String phone = newPhone();
        type(login, R.id.et_phone, phone);
        click(login, R.id.tv_code);
        type(login, R.id.et_code, smsCode(phone));
        agree(login);
        click(login, R.id.btn_confirm);
        return phone;
    }

    /** Ticks the agreement's box on the login screen (its left end: the text holds the agreements' links). */
    public static void agree(Activity login) {
        View box = login.findViewById(R.id.mCheckBox);
        // 4 px from the left, on the box itself, because tapping the middle could land on one of
        // the links.
        touch(box, 4, box.getHeight() / 2f);
    }

    /** Signs a new member in and binds the shipped member card 8800100000000001 (balance 300) through BindCardActivity. */
    public static String loginWithCard() {
        String phone = login();
        BindCardActivity bind = start(BindCardActivity.class);
        type(bind, R.id.et_card_number, "8800100000000001");
        click(bind, R.id.tv_code);
        type(bind, R.id.et_code, smsCode(phone));
        click(bind, R.id.btn_confirm);
        // Confirms the binding's dialog; the card is read back from the app's store afterwards.
        tap(dialog().findViewById(R.id.dialog_yes));
        assertNotNull("card not bound: " + toast(), AppCommon.getVipCard(bind));
        return phone;
    }

    // ---- steps of one job that other jobs take too: the cake store's, the address book's, the mall's and the takeout's

    /** The store's ad row (its picture and the 六一 tag), scrolled to. */
    public static View ad(Activity cake) {
        RecyclerView list = cake.findViewById(R.id.mRecycleView);
        // Binds rows one by one until the ad row's picture exists.
        for (int i = 0; cake.findViewById(R.id.iv_ad) == null && i < list.getAdapter().getItemCount(); i++) item(list, i);
        return (View) cake.findViewById(R.id.iv_ad).getParent();
    }

    public static Activity buyNow(int productId, int count) throws Exception {
        return buyNow(productId, count, 0);
    }

    public static Activity buyNow(int productId, int count, int way) throws Exception {
        return buyNow(start(ProductDetailActivity.class, product(productId)), count, way);
    }

    /** From the product page: buy-now popup, the way (0 到店自提, 1 送货上门), the first time offered, count as given; opens the checkout. */
    public static Activity buyNow(Activity detail, int count, int way) throws Exception {
        click(detail, R.id.btn_order);
        View buy = popup();
        ViewGroup amount = buy.findViewById(R.id.av_count);
        // Child 2 of the amount view is taken to be the "+"; the count starts at 1, so count 3
        // means two taps and count 1 or less means none.
        for (int i = 1; i < count; i++) tap(amount.getChildAt(2));
        if (way > 0) {
            tap(buy.findViewById(R.id.rl_buy_type));
            // The wheel sits inside the dialog's custom frame, with the NumberPicker as its first
            // child.
            ViewGroup wheel = (ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0);
            NumberPicker types = (NumberPicker) wheel.getChildAt(0);
            // Checking the order makes way an index into it: 0 到店自提, 1 送货上门.
            assertArrayEquals(new String[]{"到店自提", "送货上门"}, types.getDisplayedValues());
            types.setValue(way);
            tap(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
            settle();
        }
        tap(buy.findViewById(R.id.rl_pick_time));
        settle();
        // Row 0 is the first time offered.
        tap(item((RecyclerView) popup().findViewById(R.id.mRecycleView_time), 0));
        tap(buy.findViewById(R.id.btn_buy_now));
        settle();
        Activity submit = next(detail);
        assertTrue("no checkout: " + toast(), submit instanceof SubmitOrderActivity);
        return submit;
    }

    /** Pays the order on the checkout with the member card; returns what opens next (or the checkout). */
    public static Activity pay(Activity submit) throws Exception {
        type(submit, R.id.et_picker_name, "王小明");
        type(submit, R.id.et_picker_phone, "13900000001");
        while (shadowOf(submit).getNextStartedActivity() != null) ;
        click(submit, R.id.btn_pay);
        tap(popup().findViewById(R.id.btn_confirm));
        settle();
        Intent opened = shadowOf(submit).peekNextStartedActivity();
        // When nothing opened, the checkout itself is returned, for tests that expect payment to
        // stay there.
        return opened == null ? submit : next(submit);
    }

    public static Intent product(int id) {
        return new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("id", id);
    }

    /** The pickup store chosen as a person does, by its name in the nearby-store list. */
    public static void pickStore(String name) {
        here(31.2336, 121.4752); // at the first store
        Activity select = start(SelectTakeSelfStoreActivity.class);
        tap(seek(select.findViewById(R.id.mRecycleView), name));
    }

    public static void pickupAddress(String street, double lat, double lng) {
        Map<String, Object> p = new HashMap<>();
        p.put("realName", "王芳");
        p.put("phone", "13900001111");
        p.put("fullAddress", street + " 1号");
        p.put("latitude", lat);
        p.put("longitude", lng);
        p.put("storeId", 1);
        p.put("consigneeId", 0);
        AddressApi.getInstance().saveAddress(app(), p, new Call<Object>() {
            public void onSuccess(Object o) {
            }
        });
        settle();
    }

    /** Orders one 手工牛轧糖 to the default address, paid by card (3) or left unpaid (1); returns the order code. */
    public static String order(int payMethod) {
        address();
        Map<String, Object> goods = new HashMap<>();
        goods.put("goodsBaseId", 2031);
        goods.put("goodsRelationId", 6031);
        goods.put("goodsQuantity", 1);
        Map<String, Object> p = new HashMap<>();
        p.put("buyType", 2);
        p.put("consigneeId", consignee());
        p.put("goodsList", List.of(goods));
        p.put("discountList", List.of());
        p.put("payMethod", payMethod);
        // The card number is sent only when paying by card (3); every other method sends "".
        p.put("paycardno", payMethod == 3 ? AppCommon.getVipCard(app()).getCardno() : "");
        // A one-element array lets the callback hand the code out; it stays null if no answer came
        // before settle returned.
        String[] code = new String[1];
        MallApi.getInstance().createOrder(app(), p, new Call<QGSPaymentResultBean>() {
            public void onSuccess(QGSPaymentResultBean r) {
                code[0] = r.getOrderCode();
            }
        });
        settle();
        return code[0];
    }

    public static int consignee() {
        int[] id = new int[1];
        MallApi.getInstance().getAddressList(app(), new Call<List<com.dorvizo.casamiel.main.modle.bean.my.AddressBean>>() {
            public void onSuccess(List<com.dorvizo.casamiel.main.modle.bean.my.AddressBean> l) {
                // Takes the first address the backend lists.
                id[0] = l.get(0).getConsigneeId();
            }
        });
        settle();
        return id[0];
    }

    /** The 外卖 tile where the first store is nearest, then that store's row: its menu. */
    public static Activity menu() throws Exception {
        here(31.2336, 121.4752);
        Activity select = tile("外卖");
        tap(row(select.findViewById(R.id.mRecycleView), "人民广场店"));
        return next(select);
    }

    /** From the cart bar to a pickup order with a time chosen. */
    public static Activity checkout(Activity menu) throws Exception {
        click(menu, R.id.tv_goto_pay);
        Activity submit = next(menu);
        click(submit, R.id.tv_pickup);
        type(submit, R.id.et_picker_name, "王芳");
        type(submit, R.id.et_picker_phone, "13900001111");
        click(submit, R.id.tv_time);
        tap(item((RecyclerView) popup().findViewById(R.id.mRecycleView_time), 0));
        return submit;
    }

    /** One egg tart ordered for pickup and left unpaid by Alipay; returns its code. */
    public static String unpaidOrder() throws Exception {
        Activity menu = menu();
        plus(product(menu, 3));
        Activity submit = checkout(menu);
        ListView ways = submit.findViewById(R.id.lv_payway);
        // Row 2 of the payment ways.
        tap(ways.getChildAt(2));
        click(submit, R.id.btn_pay);
        assertEquals("支付失败", toast());
        String[] code = new String[1];
        Map<String, Object> p = new HashMap<>();
        p.put("status", 0);
        // The first order of the first page is taken as the order just left unpaid.
        p.put("pageIndex", 1);
        p.put("pageSize", 10);
        OrderApi.getInstance().getMyOrders(app(), p, new Call<List<OrderBean>>() {
            public void onSuccess(List<OrderBean> l) {
                code[0] = l.get(0).getOrderCode();
            }
        });
        settle();
        return code[0];
    }

    public static View product(Activity menu, int position) {
        RecyclerView list = menu.findViewById(R.id.mRecycleView_right);
        int p = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = item(list, i);
            // Only rows with an add button count as products; p++ compares first, so position 1 is
            // the second such row.
            if (v.findViewById(R.id.animShopButton) != null && p++ == position) return v;
        }
        throw new AssertionError("no product " + position);
    }

    /** Taps the "+" of a product's add button. */
    public static void plus(View product) {
        View b = product.findViewById(R.id.animShopButton);
        // 2 px inside the right edge, where the "+" of the button sits.
        touch(b, b.getWidth() - 2, b.getHeight() / 2f);
    }

    /**
     * Every byte goes to both streams, the original first.
     */
    private static final class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream a, b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public synchronized void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }

        @Override
        public synchronized void write(byte[] buf, int off, int len) throws java.io.IOException {
            a.write(buf, off, len);
            b.write(buf, off, len);
        }
    }
}
