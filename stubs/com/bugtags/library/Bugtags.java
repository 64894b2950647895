// Stand-in for Bugtags (com.bugtags.library) 3.x: only what this app calls. No crash reporting.
package com.bugtags.library;

import android.app.Activity;
import android.view.MotionEvent;

public class Bugtags {
    /**
     * These hooks are empty in this stub, while the real SDK acts on them.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }
}
