/*
 * Gathers static helpers that screens call for toasts, one shared loading dialog, one shared
 * account-conflict dialog, soft keyboard control, input checks, audio playback and package
 * queries. The two static dialog fields are the only shared state. showLoading and
 * showConflictDialog each close the previous dialog before building a new one, and dismissLoading
 * clears the loading reference, so at most one of each is tracked at a time. Most UI helpers first
 * ask ContextAliveUtils whether the context is alive and do nothing if it is not. handleErrorCode
 * sends server error codes either to the conflict dialog, which leads to LoginActivity, or to a
 * toast.
 */
package com.dorvizo.casamiel.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dovar.dtoast.DToast;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.iphoneDialog.IphoneDialogBuilder;
import com.dorvizo.casamiel.main.ui.my.activity.LoginActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 类功能：常用工具方法（Toast、Loading、软键盘、校验等）
 */
public class AppUtils {
    private static final String TAG = "Tool";
    /**
     * Static references that outlive any one screen. Each holds the latest dialog so the next call
     * can close it, and each is reset to null when that dialog is closed.
     */
    private static Dialog loadingDialog = null, conflictDialog = null;

    /**
     * 显示toast
     *
     * @param context
     * @param message
     */
    public static void showToast(Context context, String message) {
        // A toast for a context that is no longer alive is dropped instead of shown.
        if (!ContextAliveUtils.isAlive(context)) {
            return;
        }
        DToast.a(context).a(R.id.tv_content_default,message).h(3500).g(Gravity.CENTER).c();
    }

    /**
     * 显示Loading对话框(默认样式、不可取消)
     *
     * @param context 上下文
     * @return 当实例化的Dialog
     */
    public static Dialog showLoading(Context context, String... msgs) {
        // The previous loading dialog is closed first so only one is tracked. If the context is
        // not alive, the method then returns null, because dismissLoading has just cleared the
        // field.
        dismissLoading();
        if (!ContextAliveUtils.isAlive(context)) {
            return loadingDialog;
        }

        // The dialog is built and returned but not shown here, so the caller must call show on it.
        View v = View.inflate(context, R.layout.loading, null);
        loadingDialog = new Dialog(context, R.style.LoadingDilaog);
        loadingDialog.setContentView(v);
        loadingDialog.setCancelable(false);
        // Only exactly one message replaces the layout text. No message, or more than one, leaves
        // the text from the layout unchanged.
        if (msgs.length == 1) {
            TextView text = ((TextView) v.findViewById(R.id.tv_message));
            text.setText(msgs[0]);
        }

        return loadingDialog;
    }

    /**
     * Updates the message of the given dialog only if its layout has a tv_message view. A null
     * dialog is ignored, and any exception is only logged.
     */
    public static void setLoadingMessage(Dialog ld, String message) {
        if (ld == null) {
            return;
        }
        try {
            TextView text = ld.findViewById(R.id.tv_message);
            if (text != null) {
                text.setText(message);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 关闭loading
     */
    public static void dismissLoading() {
        if (loadingDialog != null) {
            // The dialog's context is checked for a ContextThemeWrapper and, if it is one,
            // unwrapped to its base context before the alive check. Dismiss is skipped when that
            // context is not alive, but the reference is still dropped below.
            if (ContextAliveUtils.isAlive(loadingDialog.getContext() instanceof ContextThemeWrapper ? ((ContextThemeWrapper) loadingDialog.getContext()).getBaseContext() : loadingDialog.getContext())) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    public static void dismissLoadingFor(Context context) {
        if (context == null) {
            return;
        }
        if (loadingDialog != null) {
            Context dialogAttachedActivityContext = loadingDialog.getContext() instanceof ContextThemeWrapper ? ((ContextThemeWrapper) loadingDialog.getContext()).getBaseContext() : loadingDialog.getContext();
            // Matches by class, not by instance: a context of the same class as the dialog's base
            // context closes it, while a different screen class leaves it open.
            if (context.getClass().equals(dialogAttachedActivityContext.getClass())) {
                dismissLoading();
            }
        }
    }

    /**
     * 判断 sd card 挂载状态
     *
     * @return
     */
    public static boolean isSdCardMounted() {
        // Only the fully mounted state counts, so a read-only or absent card returns false.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 软键盘 隐藏
     *
     * @param activity 必须填写activity 如点击Button而不填activity则收不起键盘
     */
    public static void hideKeyboard(Context activity) {
        // The context is cast to Activity, so an application or service context throws here. The
        // decor view's window token is used to hide the keyboard whichever view holds focus.
        View view = ((Activity) activity).getWindow().getDecorView();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * 软键盘 显示
     *
     * @param editText
     */
    public static void showKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        // The view is made focusable and given focus before the input method is asked, because
        // showSoftInput acts on the focused view.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        Context ctx = editText.getContext();
        if (ContextAliveUtils.isAlive(ctx)) {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, 0);
            }
        }

    }

    /**
     * 软键盘 隐藏
     *
     * @param context
     * @param view
     * @return
     */
    public static Boolean hideKeyboard(Context context, View view) {

        // Returns the input method manager's own result, or false when no manager is available.
        // The window token comes from the given view.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * 点击等事件检测
     *
     * @param v     传入被点击的组件
     * @param event 触屏事件参数
     * @return true表示点在了edittext外面，反之在edittext里面（非EditText返回false）
     */
    public static boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Null and non-EditText views return false at once. For an EditText, its window-coordinate
        // rectangle is tested with strict bounds: at left 100 and width 200, x 150 is inside,
        // while x 100 or 300 counts as outside.
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false; // 点击的是输入框区域，保留点击EditText的事件
            } else {
                // On a touch outside, the root view is asked for focus before true is returned.
                View root = v.getRootView();
                if (root != null) {
                    root.requestFocus();
                    root.setFocusable(true);
                    root.setFocusableInTouchMode(true);
                }
                return true;
            }
        }
        return false;

    }

    /**
     * 根据错误码，作出相关操作
     *
     * @param context
     * @param errorCode
     * @param errMsg
     */
    public static void handleErrorCode(Context context, int errorCode, String errMsg) {

        // 账号在其他设备登录
        if (-14 == errorCode || -18 == errorCode) {
            // Codes -14 and -18 clear the cached user and open the conflict dialog. Every other
            // code shows errMsg as a toast.
            AppCommon.clearUserCache(context);
            showConflictDialog(context);
        } else {
            // 统一使用接口返回信息
            showToast(context, errMsg);
        }
    }

    /**
     * 显示冲突提示对话框
     *
     * @param context
     */
    public static void showConflictDialog(Context context) {
        // 关闭之前的弹窗
        if (conflictDialog != null) {
            // The old dialog is dismissed only when its context is alive and it is showing, but
            // the reference is cleared in every case.
            if (ContextAliveUtils.isAlive(conflictDialog.getContext())) {
                if (conflictDialog.isShowing()) {
                    conflictDialog.dismiss();
                }
            }
            conflictDialog = null;
        }
        // 产生新弹窗
        if (ContextAliveUtils.isAlive(context)) {
            // The dialog cannot be cancelled, so the yes button is the way out; it dismisses the
            // dialog and opens LoginActivity through ActivityUtils.
            IphoneDialogBuilder builder = new IphoneDialogBuilder(context);
            builder.setTitleText("通知");
            builder.setMessageText(context.getString(R.string.connect_conflict));
            builder.setPositiveButtonRes(R.string.yes, (dialog, which) -> navigateToLogin(context, dialog, which));
            conflictDialog = builder.getDialog();
            conflictDialog.setCancelable(false);
        }
        // 显示弹窗
        if (ContextAliveUtils.isAlive(context)) {
            // The alive check is repeated before show. When it passes, conflictDialog was assigned
            // by the branch above.
            conflictDialog.show();
        }
    }

    // 到登录界面
    private static void navigateToLogin(Context context, DialogInterface dialog, int which) {
        dialog.dismiss();
        ActivityUtils.startActivity(context, LoginActivity.class);
    }

    /**
     * 显示 退出登录对话框
     *
     * @param context
     */
    public static void showLogoutDialog(Context context) {
        // Builds and shows a new dialog on each call without keeping a reference. Confirming
        // dismisses it and passes the context to ActivityStack's exit; cancelling only dismisses
        // it.
        new IphoneDialogBuilder(context).setTitleText("退出").setMessageText("您确定要退出吗？").setPositiveButtonText("确定", (dialog, which) -> onLogoutConfirmed(context, dialog, which)).setNegativeButtonText("取消", (dialog, which) -> dismissDialog(dialog, which)).getDialog().show();

    }

    private static void onLogoutConfirmed(Context context, DialogInterface dialog, int which) {
        dialog.dismiss();
        ActivityStack.getInstance().exit(context);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * 播放网络音频
     *
     * @param url
     */
    public static void playAudio(final String url) {

        // A new player is created on each call. It is started from the prepared callback, since
        // prepareAsync returns before the source is ready, and it is stopped and released when
        // playback completes. If setDataSource throws, the error is only logged.
        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            // 播放,可以播放本地或网络路劲
            mediaPlayer.setOnPreparedListener(mediaPlayer1 -> onAudioPrepared(mediaPlayer, mediaPlayer1));
            // 播放完后的释放资源
            mediaPlayer.setOnCompletionListener(mediaPlayer12 -> onAudioCompleted(mediaPlayer, mediaPlayer12));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the captured player; the callback's own argument is not used.
     */
    private static void onAudioPrepared(MediaPlayer mediaPlayer, MediaPlayer mediaPlayer1) {
        LogUtils.debug("MediaPlay", "开始播放");
        mediaPlayer.start();
    }

    private static void onAudioCompleted(MediaPlayer mediaPlayer, MediaPlayer mediaPlayer1) {
        LogUtils.debug("MediaPlay", "释放资源");
        mediaPlayer.stop();
        mediaPlayer.release();
    }

    /**
     * 手机号验证
     *
     * @param str
     * @return 验证通过返回true
     */
    public static boolean checkPhoneNumber(Context context, String str) {
        // Accepts exactly 11 digits that begin with 1 and a second digit from 3 to 9. For example,
        // 13 followed by nine digits passes, while 12 followed by nine digits fails. A failure
        // also shows a toast.
        if (!TextUtils.isEmpty(str) && str.matches("^1[3456789]\\d{9}$")) {
            return true;
        } else {
            AppUtils.showToast(context, "请输入正确的手机号码");
            return false;
        }
    }

    /**
     * 邮箱验证
     *
     * @param str
     * @return 验证通过返回true
     */
    public static boolean isValidEmail(String str) {
        // Allows whitespace at either end, a local part of word characters and hyphens with
        // dot-separated parts, and a domain that ends in a dot followed by letters only. Null or
        // empty input returns false without a toast.
        return !TextUtils.isEmpty(str) && str.matches("^\\s*\\w[\\w-]*(?:\\.[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
    }

    /**
     * 手机验证码验证
     *
     * @param context
     * @param verifyCode
     * @return
     */
    public static boolean checkVerifyCode(Context context, String verifyCode) {
        // Only emptiness is checked, so any non-empty code passes. Null or empty input shows a
        // toast and returns false.
        if (!TextUtils.isEmpty(verifyCode)) {
            return true;
        } else {
            AppUtils.showToast(context, "请输入正确的验证码");
            return false;
        }
    }

    /**
     * 获取应用版本号
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // Returns the empty string when the package lookup fails.
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * 判断应用是否已经安装
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @return
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Collects the name of every package the package manager reports and then checks
        // membership. A null list yields false.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);
    }

}
