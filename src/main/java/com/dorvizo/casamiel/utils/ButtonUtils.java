/*
 * Debounces clicks using one shared, static record of the last accepted click time and its target
 * id.
 */
package com.dorvizo.casamiel.utils;

/**
 * 类描述：按钮工具类
 *
 */
public class ButtonUtils {
    private static String TAG = ButtonUtils.class.getSimpleName();
    private static long lastClickTime = 0;
    private static long intervalMillis = 1000L;
    private static int lastTarget = -1;

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(-1, intervalMillis);
    }

    public static boolean isFastDoubleClick(int target) {
        return isFastDoubleClick(target, intervalMillis);
    }

    public static boolean isFastDoubleClick(int target, long intervalMillis) {
        long time = System.currentTimeMillis();
        long timeInterval = time - lastClickTime;
        // A call is blocked only when it repeats the last accepted target within intervalMillis,
        // inclusive. Blocked calls do not move the window: with 1000 ms, taps at 0, 500, 1000 and
        // 1500 ms give false, true, true, false. The 0 < lastClickTime test lets the very first
        // call through.
        if (lastTarget == target && 0 < lastClickTime && timeInterval <= intervalMillis) {
            LogUtils.warn(TAG, "isFastDoubleClick>>>>>>短时间内按钮多次触发，已屏蔽");
            return true;
        }else {
            lastClickTime = time;
            lastTarget = target;
            LogUtils.warn(TAG, "isFastDoubleClick>>>>>>短时间内按钮第一次触发");
            return false;
        }
    }
}
