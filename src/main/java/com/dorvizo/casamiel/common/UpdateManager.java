/*
 * Checks a server for a newer app version and, once the user confirms, downloads and installs its
 * APK. checkUpdate asks SystemVersionApi for an UpdateInfo, and handleUpdateInfo stores it in
 * updateInfo and posts a message to handler. The handler compares the server version with the
 * installed versionName via isNewVersion and, after PermissionHelper grants, calls
 * showUpdateDialog. The dialog's positive button leads through another permission request to
 * downloadApk, whose listener posts the saved File back to handler so installApk runs from there.
 * The silent flag, fixed at construction, hides the loading dialog, error codes and the up-to-date
 * toast.
 */
package com.dorvizo.casamiel.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dorvizo.casamiel.iphoneDialog.IphoneDialogBuilder;
import com.dorvizo.casamiel.main.modle.bean.home.UpdateInfo;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.ContextAliveUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.util.List;

import unnamed.DownloadProgressListener;
import unnamed.PermissionHelper;
import unnamed.SimpleApiCallback;
import unnamed.SystemVersionApi;

public class UpdateManager {
    private static final String TAG = "UpdateManager";

    /**
     * Message codes for handler; only check-version, parse-error, download-done and download-error
     * have a case, and any other what value passes through the switch with no effect.
     */
    private static final int MSG_CHECK_VERSION = 10;
    private static final int MSG_UNUSED_11 = 11;
    private static final int MSG_UNUSED_12 = 12;
    private static final int MSG_UNUSED_13 = 13;
    private static final int MSG_UNUSED_14 = 14;
    private static final int MSG_PARSE_ERROR = 15;
    private static final int MSG_DOWNLOAD_DONE = 16;
    private static final int MSG_DOWNLOAD_ERROR = 17;

    private Context context;
    /**
     * True for background checks: no loading dialog, no error handling from onError and no "latest
     * version" toast, though the update dialog still appears when a newer version exists.
     */
    private boolean silent;

    private UpdateInfo updateInfo;
    private Dialog loadingDialog;

    /**
     * Built with the no-argument constructor, so it handles messages on the Looper of the thread
     * that constructs the UpdateManager; network and download results reach the UI through it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PARSE_ERROR: // 解析异常
                    AppUtils.showToast(context, "数据解析异常");
                    resetState();
                    break;
                case MSG_DOWNLOAD_ERROR: // 下载失败
                    Toast.makeText(context, "下载数据异常", Toast.LENGTH_LONG).show();
                    resetState();
                    break;
                case MSG_DOWNLOAD_DONE: // 下载完毕
                    // msg.obj carries the File built from the path reported by the download
                    // listener's onSuccess.
                    File apk = (File) msg.obj;
                    installApk(apk);
                    break;
                case MSG_CHECK_VERSION:
                    // updateInfo was set by handleUpdateInfo just before this message was sent, so
                    // it is non-null here.
                    String server_version = updateInfo.getVersion();
                    String currentversion = getCurrentVersion();
                    LogUtils.info(TAG, "serverversion=" + server_version + ",currentversion="
                            + currentversion);
                    // Example: current 1.2.3 against server 1.3 gives true and leads to the
                    // dialog; current 1.3.0 against server 1.3 compares equal and gives false.
                    if (isNewVersion(currentversion, server_version)) {
                        // When the context is no longer alive, neither the permission request nor
                        // the dialog happens, and no toast is shown either.
                        if (ContextAliveUtils.isAlive(context)) {
                            PermissionHelper.requestPermission(context, new PermissionHelper.PermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissionsList) {
                                    showUpdateDialog();
                                }
                            });
                        }
                    } else if (!silent) {
                        Toast.makeText(context, "该版本已经是最新版", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }

    };
    private ProgressDialog progressDialog;

    private void resetState() {

    }

    /**
     * versionCheckRequest_silently becomes silent and is not changed afterwards.
     */
    public UpdateManager(Context context, boolean versionCheckRequest_silently) {
        this.context = context;
        this.silent = versionCheckRequest_silently;
    }

    public void checkUpdate() {
        // In a silent check loadingDialog stays null, so the dismiss blocks in the callbacks do
        // nothing.
        if (!silent) {
            loadingDialog = AppUtils.showLoading(context, new String[]{"正在检查更新..."});
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        }
        SystemVersionApi.getInstance().getAppVersion(context, 4, false, new SimpleApiCallback<UpdateInfo>() {
            @Override
            public void onError(int code, String msg) {
                if (!silent) {
                    AppUtils.handleErrorCode(context, code, msg);
                }

                // onError and onFinish both run this dismissal; clearing the field after the first
                // makes the second a no-op.
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }

            @Override
            public void onSuccess(UpdateInfo data) {
                // Hands the result on; null data is treated there as a parse error.
                handleUpdateInfo(data);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    private void handleUpdateInfo(UpdateInfo data) {
        // A null body from a successful call is reported as a parse error instead of a version
        // check.
        if (data == null) {
            Message msg = Message.obtain();
            msg.what = MSG_PARSE_ERROR;
            handler.sendMessage(msg);
            return;
        }

        // Stored before posting, because the handler case reads updateInfo when it runs.
        updateInfo = data;
        Message msg = Message.obtain();
        msg.what = MSG_CHECK_VERSION;
        handler.sendMessage(msg);
    }

    /**
     * Called from the handler with the downloaded file; installation goes through PermissionHelper
     * only after its grant callback, and not at all once the context has died.
     */
    protected void installApk(File binFile) {

        if (ContextAliveUtils.isAlive(context)) {
            PermissionHelper.requestPermission(context, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(List<String> permissionsList) {
                    PermissionHelper.installApk(context, binFile);
                }
            });
        }

    }

    protected void showUpdateDialog() {
        AlertDialog.Builder differentDialog = new IphoneDialogBuilder(context);
        differentDialog.setTitle("发现新版本");
        // Server descriptions use "|" as a line separator, so "Fixes|Speed" shows on two lines;
        // getDescription must not return null here.
        String msg = updateInfo.getDescription().replaceAll("\\|", "\n");
        differentDialog.setMessage(msg);

        // Drops any progress dialog left from an earlier call so only one instance is referenced;
        // downloadApk and its listener all work on this field.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在下载");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        // Through IphoneDialogBuilder the positive button maps to IphoneAlertDialog.setButton and
        // the negative one to setButton3, and that dialog dismisses itself after either listener
        // runs.
        differentDialog.setPositiveButton("更新", this::onUpdateConfirmed);
        differentDialog.setNegativeButton("暂不升级", UpdateManager::onLaterClicked);
        Dialog dialog = differentDialog.create();
        // Not cancelable, so back presses and outside touches don't close it; the user must pick a
        // button.
        dialog.setCancelable(false);
        if (ContextAliveUtils.isAlive(context)) {
            dialog.show();
        }
    }

    /**
     * Permission is requested again before downloading; downloadApk runs only from the grant
     * callback.
     */
    private void onUpdateConfirmed(DialogInterface dialog, int which) {

        if (ContextAliveUtils.isAlive(context)) {
            PermissionHelper.requestPermission(context, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(List<String> permissionsList) {
                    downloadApk();
                }
            });
        }

    }

    private static void onLaterClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void downloadApk() {
        // Needs mounted external storage because the file is written under the external storage
        // directory; otherwise only a toast appears.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // progressDialog is null after an earlier download's onSuccess or onError cleared it,
            // and showing is then skipped.
            if (ContextAliveUtils.isAlive(context) && progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }

            String filePathUrl = updateInfo.getAppUrl();

            com.zhouyou.http.request.d request = com.zhouyou.http.b.f(filePathUrl)
                    .a(Environment.getExternalStorageDirectory().getPath() + "/CasaMiel/casamiel/download").b(getFileName(filePathUrl))
                    .a(300000L);

            // The callbacks update progressDialog directly and hand the outcome to handler as a
            // message.
            request.a(new DownloadProgressListener<String>() {
                @Override
                public void onProgress(long currentSize, long totalSize, boolean done) {
                    if (ContextAliveUtils.isAlive(context)) {
                        if (progressDialog != null) {
                            // Max and progress are reset from byte counts on every callback; for
                            // example 2,500,000 of 10,000,000 bytes shows a quarter-filled bar.
                            progressDialog.setMax((int) totalSize);
                            progressDialog.setProgress((int) currentSize);
                            if (done) {
                                progressDialog.setMessage("下载完成");
                            }
                        }
                    }
                }

                @Override
                public void onSuccess(String filePath) {
                    if (ContextAliveUtils.isAlive(context)) {
                        // Dismissing and nulling the field keeps later callbacks from touching a
                        // closed dialog.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                    File file = new File(filePath);

                    Message msg = Message.obtain();
                    msg.what = MSG_DOWNLOAD_DONE;
                    msg.obj = file;
                    handler.sendMessage(msg);
                }

                @Override
                public void onStart() {
                    if (ContextAliveUtils.isAlive(context)) {
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }

                }

                @Override
                public void onError(ApiException e) {
                    if (ContextAliveUtils.isAlive(context)) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                    // The exception text is shown here and the handler then adds its own
                    // download-error toast, so two toasts appear.
                    AppUtils.showToast(context, e.getMessage());

                    Message msg = Message.obtain();
                    msg.what = MSG_DOWNLOAD_ERROR;
                    handler.sendMessage(msg);
                }
            });
        } else {
            Toast.makeText(context, "sd卡不可用", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads versionName of this app's own package; on any exception it prints the trace and
     * returns the empty string.
     */
    private String getCurrentVersion() {
        PackageManager pm = context.getPackageManager();
        String ver = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            ver = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ver;
    }

    String placeholder = "";

    /**
     * Same directory suffix that downloadApk appends to the external storage path.
     */
    String downloadPath = "/CasaMiel/casamiel/download";

    File apkFile;

    /**
     * Returns the text after the last "/": "dl/a/app.apk" gives "app.apk"; with no "/" lastIndexOf
     * is -1, so the whole string comes back, and a trailing "/" gives an empty name.
     */
    public static String getFileName(String pathandname) {
        int start = pathandname.lastIndexOf("/");
        int end = pathandname.length();
        return pathandname.substring(start + 1, end);
    }

    /**
     * True only when local is strictly lower than remote; equal or higher versions give false.
     */
    public static boolean isNewVersion(String local, String remote) {

        boolean result = compareVersions(local, remote) < 0;

        LogUtils.debug(TAG, String.format("当前版本：%s, 最新版本：%s, 是否有新版本：%s", local, remote, result));
        return result;
    }

    /**
     * Returns -1, 0 or 1 by comparing dot-separated numeric parts from left to right; any
     * non-numeric part makes Integer.parseInt throw NumberFormatException.
     */
    private static int compareVersions(String version1, String version2) {
        // 如果版本号完全相同，直接返回0
        if (version1.equals(version2)) {
            return 0;
        }

        // 将版本号字符串按"."分割成各个部分
        String[] version1Parts = version1.split("\\.");
        String[] version2Parts = version2.split("\\.");

        // 获取两个版本号部分的最小长度，以确保循环不会超出任一版本号的范围
        int minLength = Math.min(version1Parts.length, version2Parts.length);

        int i;
        int difference = 0;
        // 遍历每个部分并比较它们的大小
        for (i = 0; i < minLength; i++) {
            // 将当前部分转换为整数进行比较
            int v1Part = Integer.parseInt(version1Parts[i]);
            int v2Part = Integer.parseInt(version2Parts[i]);
            // 计算当前部分的差值
            difference = v1Part - v2Part;
            // 如果当前部分有差异，跳出循环
            if (difference != 0) {
                break;
            }
        }

        // 如果共同部分没有差异，则比较剩余部分
        if (difference == 0) {
            // Extra parts count only when above zero: 1.2.0 against 1.2 returns 0, while 1.2.1
            // against 1.2 returns 1.
            for (int j = i; j < version1Parts.length; j++) {
                if (Integer.parseInt(version1Parts[j]) > 0) {
                    return 1;
                }
            }
            for (int j = i; j < version2Parts.length; j++) {
                if (Integer.parseInt(version2Parts[j]) > 0) {
                    return -1;
                }
            }
            return 0;
        }

        // 如果第一个版本号大于第二个版本号，返回1；否则返回-1
        return difference > 0 ? 1 : -1;
    }
}
