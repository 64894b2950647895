/*
 * Lets code that holds only a Context launch an activity for a result. It unwraps ContextWrapper
 * layers until it reaches a ComponentActivity, registers a one-off launcher under a fresh key and
 * launches. When the result comes back, it unregisters the launcher and hands requestCode with the
 * result to the callback.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 非 Activity 组件（如弹窗）启动页面并接收返回结果
 */
public class ActivityResultHelper {
    private static final ActivityResultHelper instance = new ActivityResultHelper();
    private final AtomicInteger nextKey = new AtomicInteger();

    public static ActivityResultHelper getInstance() {
        return instance;
    }

    public void startActivityForResult(Context context, Intent intent, int requestCode, ResultCallback callback) {
        // The chain must end at a ComponentActivity; otherwise the cast below throws
        // ClassCastException.
        while (!(context instanceof ComponentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ComponentActivity activity = (ComponentActivity) context;
        // The lambda needs the launcher, which exists only after register returns, so the launcher
        // is passed to it through this one-element array.
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<Intent> l = activity.getActivityResultRegistry().register(
                "ActivityResultHelper#" + nextKey.getAndIncrement(),
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    launcher[0].unregister();
                    callback.onActivityResult(requestCode, result.getResultCode(), result.getData());
                });
        launcher[0] = l;
        l.launch(intent);
    }

    public interface ResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
