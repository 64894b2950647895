/*
 * Decides whether a Context can still be used by unwrapping it to its Activity where one exists
 * and checking that the Activity is neither finishing nor destroyed.
 */
package com.dorvizo.casamiel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * 类描述：判断 Context（所在 Activity）是否仍然可用
 */
public class ContextAliveUtils {

    public static boolean isAlive(Context context) {
        // Follows the getBaseContext chain and stops at an Activity, a null base or a wrapper that
        // wraps itself, which prevents an endless loop.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == null || base == context) {
                break;
            }
            context = base;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // Contexts with no Activity behind them count as alive whenever they are non-null.
        return context != null;
    }
}
