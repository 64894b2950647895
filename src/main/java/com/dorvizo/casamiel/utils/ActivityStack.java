/*
 * Keeps one process-wide stack of open Activity instances that callers push and remove, so the app
 * can ask whether a page is on top and finish every page at once.
 */
package com.dorvizo.casamiel.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 类描述：Activity 栈管理
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    private final Stack<Activity> activities = new Stack<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes the first matching entry, wherever it sits in the stack.
        activities.remove(activity);
    }

    public boolean isTopActivity(Activity activity) {
        // Compares identity with the most recently added entry; an empty stack is never "on top".
        return !activities.isEmpty() && activities.peek() == activity;
    }

    /**
     * 关闭所有页面，退出应用
     */
    public void exit(Context context) {
        // Pops from newest to oldest, leaving the stack empty; pages already finishing are skipped
        // rather than finished twice.
        while (!activities.isEmpty()) {
            Activity activity = activities.pop();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

}
