package com.dorvizo.casamiel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: "starts" the app the way Robolectric hosts it and prints what the screen shows.
 *   mvn -q test -Dtest=AppLauncher                 launcher activity from AndroidManifest.xml
 *   mvn -q test -Dtest=AppLauncher -Dclick=open    then click view @id/open and show the started activity
 * Writes target/screen-N.png (native graphics). The class name does not match surefire's
 * default includes, so a plain `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Activity activity = show(1, intent);
        String click = System.getProperty("click");
        if (click != null) {
            View v = activity.findViewById(activity.getResources().getIdentifier(click, "id", ctx.getPackageName()));
            System.out.println("== click @id/" + click + ": " + v.performClick());
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) show(2, next);
        }
    }

    private static Activity show(int n, Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + n + ": " + cls.getName() + " " + intent);
        dump(root, "  ");
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target/screen-" + n + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + png.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        return activity;
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            int[] xy = new int[2];
            v.getLocationInWindow(xy);
            String id = v.getId() > 0 ? " @id/" + v.getResources().getResourceEntryName(v.getId()) : "";
            System.out.println(indent + v.getClass().getSimpleName() + id + " \"" + ((TextView) v).getText() + "\" at " + xy[0] + "," + xy[1]);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent);
        }
    }
}
