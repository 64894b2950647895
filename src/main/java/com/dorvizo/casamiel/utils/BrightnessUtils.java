/*
 * Overrides the screen brightness of one activity's window, not the system setting.
 */
package com.dorvizo.casamiel.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 类描述：页面亮度设置
 */
public class BrightnessUtils {

    /**
     * @param brightness 0-255
     */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Input is clamped to 0-255 and scaled to the window's 0-1 range, e.g. 128 becomes about
        // 0.502 and 300 becomes 1.
        lp.screenBrightness = Math.max(0, Math.min(255, brightness)) / 255f;
        activity.getWindow().setAttributes(lp);
    }
}
