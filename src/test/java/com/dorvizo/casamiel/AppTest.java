package com.dorvizo.casamiel;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.ui.my.activity.BindCardActivity;
import com.dorvizo.casamiel.main.ui.my.activity.LoginActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the backend stand-in, a device that grants permissions, the looper, and a signed-in member. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private static final List<ActivityController<?>> started = new ArrayList<>();
    private static final AtomicLong phones = new AtomicLong(System.currentTimeMillis() % 100000000L);

    /** Before the app starts: the backend up and the app's setting pointed at it. */
    @BeforeClass
    public static void startBackend() {
        if (System.getProperty("api.server") == null) {
            System.setOut(new PrintStream(new TeeStream(System.out, log), true));
            System.setProperty("api.server", backend.ShopServer.start().url());
        }
    }

    /** A fresh backend, permissions granted as a device would, and the preferences of this run's app. */
    @Before
    public void setUpDevice() throws Exception {
        backend.ShopServer.start().reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Field instance = PreferenceHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PreferenceHelper.getInstance(app).setFirstLaunch(false);
    }

    /** Lets 3 s of the app's timers pass, waiting for each request to the backend to be answered. */
    public static void settle() {
        okhttp3.Dispatcher http = com.zhouyou.http.b.getOkHttpClient().dispatcher();
        int quiet = 0;
        for (int i = 0; i < 30 || quiet < 10; i++) {
            try {
                Thread.sleep(10);
                for (int wait = 0; http.runningCallsCount() > 0 && wait < 1000; wait++) {
                    quiet = 0;
                    Thread.sleep(5);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            quiet++;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        try { // a person's next tap comes after that pause, past the app's double-tap guard
            Field last = ButtonUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets real time pass too, for the app's java.util.Timer polling (the pay code is checked every 2 s). */
    public static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            settle();
        }
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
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
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(cls, intent);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        settle();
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

    /** The row at a position of a list, scrolled into view. */
    public static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger's tap on the middle of a view. */
    public static void tap(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        touch(v.getRootView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    public static void touch(View root, float x, float y) {
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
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
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The SMS code the backend wrote to its log for this phone. */
    public static String smsCode(String mobile) {
        Matcher m = Pattern.compile("\\[sms\\] " + mobile + " 验证码 (\\d+)").matcher(log.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        assertNotNull("no SMS code for " + mobile, code);
        return code;
    }

    public static String newPhone() {
        return "139" + String.format("%08d", phones.incrementAndGet() % 100000000L);
    }

    /** Signs a new member in through LoginActivity, as a person would; returns the phone number. */
    public static String login() {
        String phone = newPhone();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_phone, phone);
        click(login, R.id.tv_code);
        type(login, R.id.et_code, smsCode(phone));
        View agree = login.findViewById(R.id.mCheckBox);
        if (agree instanceof android.widget.CheckBox) ((android.widget.CheckBox) agree).setChecked(true);
        click(login, R.id.btn_confirm);
        return phone;
    }

    /** Signs a new member in and binds the shipped member card 8800100000000001 (balance 300) through BindCardActivity. */
    public static String loginWithCard() {
        String phone = login();
        BindCardActivity bind = start(BindCardActivity.class);
        type(bind, R.id.et_card_number, "8800100000000001");
        click(bind, R.id.tv_code);
        type(bind, R.id.et_code, smsCode(phone));
        click(bind, R.id.btn_confirm);
        dialog().findViewById(R.id.dialog_yes).performClick();
        settle();
        assertNotNull("card not bound: " + toast(), AppCommon.getVipCard(bind));
        return phone;
    }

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
