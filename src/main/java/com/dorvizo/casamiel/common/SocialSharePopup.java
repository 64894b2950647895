/*
 * Shows the same share sheet as a plain Android PopupWindow. The first show inflates
 * basetools_popup_social, wires its clicks and builds the window; later calls reuse both. Showing
 * places the window at the bottom and dims the host activity by animating its window alpha from
 * 1.0 to 0.5 over 400 ms. The dismiss listener animates the alpha back from 0.5 to 1.0. Option
 * clicks report the same fixed (index, which) pairs as SocialPopupWindow, and cancel dismisses the
 * window.
 */
package com.dorvizo.casamiel.common;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dorvizo.casamiel.R;

public class SocialSharePopup {

    private PopupWindow popupWindow;
    /**
     * Must be an Activity, because dimBackground casts it in order to reach its window attributes.
     */
    private Context context;
    /**
     * Inflated on the first show and then kept, so bindViews wires the clicks only once.
     */
    private View contentView;

    private SocialItemClickListener listener;

    public SocialSharePopup(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(SocialItemClickListener listener) {
        this.listener = listener;
    }

    private void bindViews(View view) {
        LinearLayout wxLayout = view.findViewById(R.id.ll_wx);
        LinearLayout pyqLayout = view.findViewById(R.id.ll_pyq);
        LinearLayout favoriteLayout = view.findViewById(R.id.ll_favorite);
        Button cancelBtn = view.findViewById(R.id.btn_cancel);

        cancelBtn.setOnClickListener(v -> onCancelClick(v));
        wxLayout.setOnClickListener(v -> onWechatClick(v));
        pyqLayout.setOnClickListener(v -> onPyqClick(v));
        favoriteLayout.setOnClickListener(v -> onFavoriteClick(v));
    }

    private void onCancelClick(View v) {
        dismissPopup();
    }

    private void onWechatClick(View v) {
        if (listener != null) {
            listener.onItemClick(0, 2);
        }
    }

    private void onPyqClick(View v) {
        if (listener != null) {
            listener.onItemClick(1, 3);
        }
    }

    private void onFavoriteClick(View v) {
        if (listener != null) {
            listener.onItemClick(2, 4);
        }
    }

    public void show() {

        if (contentView == null) {
            // With a null parent, the size comes from the PopupWindow: full width and content
            // height.
            contentView = LayoutInflater.from(context).inflate(R.layout.basetools_popup_social, null);
            bindViews(contentView);
        }

        if (popupWindow == null) {
            // Built once. Every dismissal, whether by cancel or an outside touch, goes through
            // onDismiss, which undoes the dimming.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // 设置动画
            popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
            // 设置背景
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置可以获取焦点
            popupWindow.setFocusable(true);
            // 设置可以触摸弹出框以外的区域
            popupWindow.setOutsideTouchable(true);
            // 设置弹窗消失监听
            popupWindow.setOnDismissListener(this::onDismiss);
        }

        showPopup(contentView);
    }

    private void onDismiss() {
        dimBackground(false);
    }

    private void showPopup(View view) {
        // The isShowing check prevents a second show, but the dimming below still runs, so a
        // repeat call while the window is showing starts another 1.0 to 0.5 animation.
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
        dimBackground(true);
    }

    public void dismissPopup() {
        // Only a showing window is dismissed, and that fires onDismiss, which restores the
        // brightness.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 以动画改变窗口的背景透明度
     *
     * @param alpha true时变暗，false时恢复
     */
    public void dimBackground(boolean alpha) {
        // ValueAnimator only exists from API 11, so older devices get no dimming at all.
        if (Build.VERSION.SDK_INT < 11) {
            return;
        }

        // lp is the window's attributes object; each animation frame changes its alpha and writes
        // it back with setAttributes.
        final Window window = ((Activity) context).getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();

        ValueAnimator animator;
        // FLAG_DIM_BEHIND is set for both dimming and restoring, and nothing here clears it.
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (alpha) {
            // Darkens the activity while the popup is up; midway through the 400 ms the alpha is
            // about 0.75.
            animator = ValueAnimator.ofFloat(1.0f, 0.5f);
        } else {
            animator = ValueAnimator.ofFloat(0.5f, 1.0f);
        }
        animator.setDuration(400);
        animator.addUpdateListener(animation -> applyAlpha(lp, window, animation));
        animator.start();
    }

    private static void applyAlpha(WindowManager.LayoutParams lp, Window window, ValueAnimator animation) {
        // The cast to float works because the animator was created with ofFloat.
        lp.alpha = (float) animation.getAnimatedValue();
        window.setAttributes(lp);
    }

    public interface SocialItemClickListener {
        /**
         * 微信好友、微信朋友圈、微信收藏的点击回调
         *
         * @param index 选项索引，此处对应着微信好友、微信朋友圈、微信收藏中某一个
         * @param which 标志具体点击的内容
         */
        void onItemClick(int index, int which);
    }
}
