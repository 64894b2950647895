/*
 * Launches other activities from an Activity or Fragment, then applies the same enter/exit
 * animation pair to the caller. Every entry point funnels into one of six worker methods. Extras
 * come either from parallel key/value string arrays or from a Bundle. Plain launches may also
 * finish the caller, and the for-result variants deliver the reply to the Activity or Fragment
 * passed in. Each worker catches any exception and only prints it, so a failed launch never
 * reaches the caller.
 */
package com.dorvizo.casamiel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dorvizo.casamiel.R;

/**
 * 跳转Activity工具类
 *
 */
public class ActivityUtils {

    public static void startActivity(Context context, Class cls) {
        startActivityWithBundle(context, cls, null);
    }

    public static void startActivityAndFinish(Context context, Class cls, boolean finish) {
        startActivityWithBundleAndFinish(context, cls, null, finish);
    }

    public static void startActivityWithExtras(Context context, Class cls, String[] keys, String[] values) {
        startActivityWithExtrasAndFinish(context, cls, keys, values, false);
    }

    /**
     * Context must be an Activity, because finish and the transition both cast it. With any other
     * Context the cast throws after the new screen has already been started, so the catch leaves
     * the launch in place but no animation is applied.
     */
    public static void startActivityWithExtrasAndFinish(Context context, Class cls, String[] keys, String[] values, boolean finish){
        try {
            Intent intent = new Intent(context, cls);
            // The arrays are used only as a whole. If either is null or empty, or their lengths
            // differ, no extras are added at all and the activity still starts. Within valid
            // arrays, a pair is skipped when its key or value is empty; for example keys
            // {"id","name"} with values {"7",""} adds only id=7.
            if (keys != null && values != null && keys.length > 0 && values.length > 0 && keys.length == values.length) {
                for (int i = 0; i < values.length; i++) {
                    if (!TextUtils.isEmpty(keys[i]) && !TextUtils.isEmpty(values[i])) {
                        intent.putExtra(keys[i], values[i]);
                    }
                }
            }
            context.startActivity(intent);
            // The transition is set after both startActivity and the optional finish, so it
            // applies to the screen switch just made.
            if (finish) {
                ((Activity)context).finish();
            }
            ((Activity)context).overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startActivityWithBundle(Context context, Class cls, Bundle bundle) {
        startActivityWithBundleAndFinish(context, cls, bundle, false);
    }

    /**
     * Bundle variant of the same flow; a null bundle simply means no extras.
     */
    public static void startActivityWithBundleAndFinish(Context context, Class cls, Bundle bundle, boolean finish){
        try {
            Intent intent = new Intent(context, cls);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
            if (finish) {
                ((Activity)context).finish();
            }
            ((Activity)context).overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startActivityForResult(Activity context, Class cls, int requestCode) {
        startActivityForResultWithBundle(context, cls, requestCode, null);
    }

    /**
     * Goes through the Fragment so the result is delivered to that Fragment's onActivityResult
     * rather than only to its host Activity's.
     */
    public static void startFragmentActivityForResult(Fragment context, Class cls, int requestCode) {
        startFragmentForResultWithBundle(context, cls, requestCode, null);
    }

    public static void startActivityForResultWithExtras(Activity context, Class cls, int requestCode, String[] keys, String[] values) {
        try {
            Intent intent = new Intent(context, cls);
            if (keys != null && values != null && keys.length > 0 && values.length > 0 && keys.length == values.length) {
                for (int i = 0; i < values.length; i++) {
                    if (!TextUtils.isEmpty(keys[i]) && !TextUtils.isEmpty(values[i])) {
                        intent.putExtra(keys[i], values[i]);
                    }
                }
            }
            // requestCode is handed to the platform unchanged and comes back with the result in
            // this Activity's onActivityResult.
            context.startActivityForResult(intent, requestCode);
            context.overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startActivityForResultWithBundle(Activity context, Class cls, int requestCode, Bundle bundle) {
        try {
            Intent intent = new Intent(context, cls);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            context.startActivityForResult(intent, requestCode);
            context.overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startFragmentForResultWithExtras(Fragment context, Class cls, int requestCode, String[] keys, String[] values) {
        try {
            // The Intent is built from the host Activity, so the Fragment must be attached when
            // this is called.
            Intent intent = new Intent(context.getActivity(), cls);
            if (keys != null && values != null && keys.length > 0 && values.length > 0 && keys.length == values.length) {
                for (int i = 0; i < values.length; i++) {
                    if (!TextUtils.isEmpty(keys[i]) && !TextUtils.isEmpty(values[i])) {
                        intent.putExtra(keys[i], values[i]);
                    }
                }
            }
            context.startActivityForResult(intent, requestCode);
            // A Fragment that is not attached has no Activity, so the animation is applied only
            // when a host exists.
            if (context.getActivity() != null) {
                context.getActivity().overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startFragmentForResultWithBundle(Fragment context, Class cls, int requestCode, Bundle bundle) {
        try {
            Intent intent = new Intent(context.getActivity(), cls);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            context.startActivityForResult(intent, requestCode);
            if (context.getActivity() != null) {
                context.getActivity().overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
