/*
 * Keeps a view's height equal to the bottom edge of the window's visible display frame, and
 * separately reports whether the device shows on-screen navigation keys. attach builds a helper
 * through the private constructor, which registers a global-layout listener that calls
 * adjustHeight on every layout pass. adjustHeight stores the last value it applied in
 * previousHeight, so the view's layout params change only when the frame bottom moves.
 */
package com.dorvizo.casamiel.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.reflect.Method;

/**
 * 底部虚拟按键适配
 */
public class NavigationBarHelper {

    private View contentView;
    private ViewGroup.LayoutParams layoutParams;
    private int previousHeight;

    public static void attach(View contentView) {
        // The instance is not kept anywhere; the listener registered on the view tree observer
        // holds the only reference to it.
        new NavigationBarHelper(contentView);
    }

    private NavigationBarHelper(View contentView) {
        this.contentView = contentView;
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustHeight();
            }
        });
        layoutParams = this.contentView.getLayoutParams();
    }

    private void adjustHeight() {
        int visibleDisplayHeight = getVisibleBottom();
        // previousHeight starts at 0, so the first pass writes the height unless the frame bottom
        // is 0; skipping equal values stops the requestLayout below from setting the same height
        // again on the next pass.
        if (visibleDisplayHeight != previousHeight) {
            layoutParams.height = visibleDisplayHeight;
            contentView.requestLayout();
            previousHeight = visibleDisplayHeight;
        }
    }

    private int getVisibleBottom() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom;
    }

    /**
     * 判断虚拟键能不能用
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasNa = false;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId > 0) {
            hasNa = res.getBoolean(resourceId);
        }
        // The framework resource config_showNavigationBar gives the starting answer, then the
        // qemu.hw.mainkeys property can override it: "1" forces false, "0" forces true, any other
        // value keeps the resource result, and reflection failures are swallowed.
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNa = false;
            } else if ("0".equals(navBarOverride)) {
                hasNa = true;
            }
        } catch (Exception e) {
        }
        return hasNa;
    }
}
