/*
 * Converts dp and sp to pixels and reads screen dimensions, rounding to the nearest whole pixel.
 */
package com.dorvizo.casamiel.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * 类描述：尺寸换算、屏幕尺寸
 */
public class DensityUtils {

    public static int dp2px(float dp) {
        // Uses the system resources rather than a Context, so it needs no caller context; adding
        // 0.5 before truncation rounds, e.g. 16 dp at density 3 gives 48.5 and then 48.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 商品详情轮播图为正方形，高度等于屏幕宽度
     */
    public static int getBannerHeight(Context context) {
        return getScreenWidth(context);
    }

    /**
     * sp 转 px
     */
    public static int toTextSize(Context context, float sp) {
        // Rounds like dp2px but scales with the context's font size setting.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
