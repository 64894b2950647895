/*
 * Bottom share sheet on BasePopupWindow, with three options (ll_wx, ll_pyq, ll_favorite) and a
 * cancel button. The constructor sets the gravity and then wires all clicks once through
 * initViews. Each option only reports a fixed (index, which) pair to the listener. Cancel instead
 * calls H() and never reaches the listener.
 */
package com.dorvizo.casamiel.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorvizo.casamiel.R;

import razerdp.basepopup.BasePopupWindow;

public class SocialPopupWindow extends BasePopupWindow {

    private LinearLayout wxLayout;
    private LinearLayout pyqLayout;
    private LinearLayout favoriteLayout;

    /**
     * May stay null; option clicks then do nothing.
     */
    private SocialPopupItemListener listener;

    public SocialPopupWindow(Context context) {
        super(context);
        k(Gravity.BOTTOM);
        initViews();
    }

    @Override
    public View a() {
        return e(R.layout.basetools_popup_social);
    }

    @Override
    protected Animation b() {
        return a(1f, 0f, 400);
    }

    @Override
    protected Animation c() {
        return a(0f, 1f, 400);
    }

    public void setOnItemClickListener(SocialPopupItemListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        wxLayout = (LinearLayout) f(R.id.ll_wx);
        pyqLayout = (LinearLayout) f(R.id.ll_pyq);
        favoriteLayout = (LinearLayout) f(R.id.ll_favorite);

        Button cancelBtn = (Button) f(R.id.btn_cancel);

        cancelBtn.setOnClickListener(v -> onCancelClick(v));
        wxLayout.setOnClickListener(v -> onWechatClick(v));
        pyqLayout.setOnClickListener(v -> onPyqClick(v));
        favoriteLayout.setOnClickListener(v -> onFavoriteClick(v));
    }

    private void onCancelClick(View v) {
        H();
    }

    /**
     * The pairs are fixed: ll_wx gives (0, 2), ll_pyq gives (1, 3) and ll_favorite gives (2, 4).
     * The index is the option's position, and which is a separate code that here always equals
     * index plus 2.
     */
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

    public interface SocialPopupItemListener {
        /**
         * 微信好友、微信朋友圈、微信收藏的点击回调
         *
         * @param index 选项索引，此处对应着微信好友、微信朋友圈、微信收藏中某一个
         * @param which 标志具体点击的内容
         */
        void onItemClick(int index, int which);
    }
}
