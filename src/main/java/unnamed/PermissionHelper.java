/*
 * Runs AndPermission runtime requests and routes the outcome to a PermissionCallback, and builds
 * calling, dialing and apk installation on top. Every request overload ends in the varargs
 * request, which hands the context to the callback so its default denial toast can show. The group
 * overload flattens its arrays first, and callPhone supplies its own callback that starts the call
 * only after the grant.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dorvizo.casamiel.utils.AppUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;
import java.util.List;

/**
 * 运行时权限申请（AndPermission）及拨号、安装等需要权限的操作
 */
public class PermissionHelper {

    public static void request(Context context, PermissionCallback callback, String... permissions) {
        if (callback != null) {
            // Without this the default onDenied has no context and shows nothing.
            callback.context = context;
        }
        AndPermission.with(context).runtime().permission(permissions)
                .onGranted(granted -> {
                    // A null callback still starts the request, but its results are dropped.
                    if (callback != null) callback.onGranted(granted);
                })
                .onDenied(denied -> {
                    if (callback != null) callback.onDenied(denied);
                })
                .start();
    }

    /**
     * Concatenates the groups in order, e.g. {A, B} and {C} become [A, B, C]; the second pass
     * reuses size as the write offset.
     */
    public static void request(Context context, PermissionCallback callback, String[]... groups) {
        int size = 0;
        for (String[] group : groups) {
            size += group.length;
        }
        String[] permissions = new String[size];
        size = 0;
        for (String[] group : groups) {
            System.arraycopy(group, 0, permissions, size, group.length);
            size += group.length;
        }
        request(context, callback, permissions);
    }

    public static void requestPermissions(Context context, PermissionCallback callback, String... permissions) {
        request(context, callback, permissions);
    }

    public static void requestPermissions(Context context, PermissionCallback callback, String[]... groups) {
        request(context, callback, groups);
    }

    /**
     * 存储权限（下载、安装更新包）
     */
    public static void requestPermission(Context context, PermissionCallback callback) {
        // STORAGE is a String[], so Java binds it directly to the String... overload rather than
        // wrapping it as one group.
        request(context, callback, Permission.Group.STORAGE);
    }

    /**
     * 直接拨打电话（申请 CALL_PHONE）
     */
    public static void callPhone(Activity activity, String phone) {
        // An empty or null number returns before any permission prompt.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        request(activity, new PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
                // Runs only after CALL_PHONE is granted; on denial the inherited toast appears,
                // because request set the context.
                activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
            }
        }, Manifest.permission.CALL_PHONE);
    }

    /**
     * 打开拨号盘（无需权限）
     */
    public static void dial(Activity activity, String phone) {
        if (!TextUtils.isEmpty(phone)) {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        }
    }

    /**
     * 安装 apk（申请“安装未知应用”授权）
     */
    public static void installApk(Context context, File apk) {
        AndPermission.with(context).install().file(apk).start();
    }

    public abstract static class PermissionCallback {
        private Context context;

        public abstract void onGranted(List<String> permissions);

        /**
         * 默认提示用户权限被拒绝
         */
        public void onDenied(List<String> permissions) {
            if (context != null) {
                AppUtils.showToast(context, "权限被拒绝，请在系统设置中开启");
            }
        }
    }
}
