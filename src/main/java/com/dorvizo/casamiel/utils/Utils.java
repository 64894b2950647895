/*
 * Runs work on the main thread through one Handler bound to the main Looper, and returns the
 * application instance as a Context.
 */
package com.dorvizo.casamiel.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorvizo.casamiel.MyApplication;

/**
 * 类描述：主线程任务调度、全局 Context
 */
public class Utils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Context getAppContext() {
        return MyApplication.getInstance();
    }

    /**
     * 在主线程执行：当前已是主线程则立即执行
     */
    public static void execute(Runnable runnable) {
        // On the main thread the runnable runs at once and synchronously; from any other thread it
        // is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        // Always queues the runnable, even when called from the main thread.
        mainHandler.postDelayed(runnable, delayMillis);
    }

}
