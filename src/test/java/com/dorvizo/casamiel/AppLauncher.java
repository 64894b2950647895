/*
 * Boots the app under Robolectric against a local server, then walks it screen by screen. launch
 * grants the requested permissions, fixes a GPS location and opens the launcher activity; for each
 * id in the click property it clicks a view and follows. follow, open and show call each other:
 * after settling, a newly started in-app activity is opened and followed in turn, and only when
 * none was started is the current screen printed and saved.
 */
package com.dorvizo.casamiel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the backend stand-in and the app the way Robolectric hosts it, and prints what the screen shows.
 *   mvn -q test -Dtest=AppLauncher                      launcher activity from AndroidManifest.xml
 *   mvn -q test -Dtest=AppLauncher -Dclick=dialog_yes,mTab4   then clicks views by id (a shown dialog first)
 * Writes target/screen-N.png (native graphics). The class name does not match surefire's
 * default includes, so a plain `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppLauncher {
    /**
     * Counter numbering the printed screens and PNG files, shared across calls.
     */
    private static int screens;

    @BeforeClass
    public static void startBackend() {
        // The server URL is handed over as the api.server system property before any activity
        // starts.
        System.setProperty("api.server", backend.ShopServer.start().url());
    }

    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Every permission the manifest requests is granted up front, so the app's permission
        // checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ctx.getPackageManager()
                .getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Location here = new Location(LocationManager.GPS_PROVIDER); // the device stands in People's Square, Shanghai
        here.setLatitude(31.2330);
        here.setLongitude(121.4740);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Activity activity = open(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()));
        String clicks = System.getProperty("click", "");
        // An empty property yields no clicks, since splitting an empty string would give one empty
        // id.
        for (String id : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            int res = ctx.getResources().getIdentifier(id, "id", ctx.getPackageName());
            View v = null;
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            // Showing dialogs are searched from the end of the list backward, and the activity
            // only when no dialog has the view.
            for (int i = dialogs.size() - 1; i >= 0 && v == null; i--) {
                if (dialogs.get(i).isShowing()) v = dialogs.get(i).findViewById(res);
            }
            if (v == null) v = activity.findViewById(res);
            System.out.println("== click @id/" + id + ": " + (v != null && v.performClick()));
            // A click that starts an activity moves the walk to it; otherwise the same activity is
            // kept.
            activity = follow(activity);
        }
    }

    /** Lets the app's timers and network answers run, then opens what it started. */
    private static Activity follow(Activity activity) throws Exception {
        settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // An implicit intent names no class to build, so it is printed and the current screen is
        // shown instead.
        if (next != null && next.getComponent() == null) {
            System.out.println("== outside the app: " + next);
            next = null;
        }
        if (next == null) {
            show(activity);
            return activity;
        }
        return open(next);
    }

    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("== " + cls.getName() + " " + intent);
        // setup drives the activity through create, start, resume and visible; following it at
        // once opens any activity it starts right away.
        return follow(Robolectric.buildActivity(cls, intent).setup().get());
    }

    static void settle() throws InterruptedException {
        // Forty rounds of a 50 ms real sleep plus 100 ms of main-looper time: 2 s of wall clock
        // for network threads to answer, and 4 s of app time for timers and posted work.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        for (int i = 0; i < 3; i++) { // drawing runs the pages' scrolling, as frames do on a device
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        System.out.println("== screen " + (++screens) + ": " + activity.getClass().getSimpleName());
        dump(root, "  ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            View d = dialog.getWindow().getDecorView();
            System.out.println("  -- dialog");
            dump(d, "    ");
            canvas.save();
            // Each showing dialog is drawn centered over the screen, and save and restore undo the
            // shift.
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        File png = new File("target/screen-" + screens + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + png.getPath());
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Only visible TextViews with text and an on-screen rectangle are printed; the first check
        // skips hidden subtrees whole.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(new Rect())) {
            String id = "";
            try {
                // Ids not above zero print no id; a positive id with no resource name falls to the
                // catch.
                id = v.getId() > 0 ? " @id/" + v.getResources().getResourceEntryName(v.getId()) : "";
            } catch (android.content.res.Resources.NotFoundException e) {
                id = " #" + v.getId(); // an id the code set, not a resource
            }
            System.out.println(indent + v.getClass().getSimpleName() + id + " \"" + ((TextView) v).getText() + "\"");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent);
        }
    }
}
