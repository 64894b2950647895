/*
 * Shows gift coupons as swipeable cards in a CardSlideView, built with the screen's width and
 * height, starting at a given position. Each time a card becomes current (at construction, on page
 * change, or after setCoupons or setCouponsAt), loadQrCode requests its QR code from CouponApi if
 * it has none. The returned code is stored on the bean and the cards are rebound. Selecting the
 * last card notifies OnSlideToBottomListener. The coupon list is the caller's own list, held by
 * reference and changed in place when a code arrives.
 */
package com.dorvizo.casamiel.main.popupwindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.crazysunj.cardslideview.CardSlideView;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.GiftCouponBean;
import com.dorvizo.casamiel.main.popupwindow.adapter.GiftCouponCardHolder;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import razerdp.basepopup.BasePopupWindow;

import unnamed.CouponApi;
import unnamed.SimpleApiCallback;

/**
 * 优惠券码弹窗
 */
public class GiftCouponCodePopup extends BasePopupWindow implements View.OnClickListener {
    private static final String TAG = "GiftCouponCodePopup";
    private ImageView closeButton;
    private CardSlideView<GiftCouponBean> cardSlideView;
    private GiftCouponCardHolder adapter;
    private List<GiftCouponBean> coupons = new ArrayList<>();
    /**
     * The starting card index. Swiping does not update it; getCurrentPosition reads the live page
     * from the view instead.
     */
    private int currentPosition = 0;
    private OnSlideToBottomListener slideListener;

    public GiftCouponCodePopup(Context context) {
        // Starts with an empty list, so loadQrCode returns at once until coupons are set.
        this(context, new ArrayList());
    }

    public GiftCouponCodePopup(Context context, List<GiftCouponBean> coupons) {
        this(context, coupons, 0);
    }

    public GiftCouponCodePopup(Context context, List<GiftCouponBean> coupons, int currentPosition) {
        super(context, DensityUtils.getScreenWidth(context), DensityUtils.getScreenHeight(context));
        this.coupons = coupons;
        this.currentPosition = currentPosition;

        k(Gravity.CENTER);
        j(false);

        initViews();
        bindAdapter();
        bindListeners();
    }

    @Override
    public View a() {
        return e(R.layout.popup_gift_coupon_code);
    }

    @Override
    protected Animation b() {
        // Scales from 80% to full size about the centre while fading in, over 500 ms. c() reverses
        // this over 300 ms.
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scaleAnimation =
                new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.f, 1.f);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        set.setDuration(500);
        return set;
    }

    @Override
    protected Animation c() {
        final AnimationSet set = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        set.setDuration(300);
        return set;
    }

    private void initViews() {
        closeButton = f(R.id.iv_close);
        cardSlideView = f(R.id.mCardSlideView);
    }

    private void bindAdapter() {
        adapter = new GiftCouponCardHolder(this.getContext());
        // Binds the current list to the card view through the holder. loadQrCode calls this again
        // so a card redraws after its code arrives.
        cardSlideView.a(coupons, adapter);
        cardSlideView.setCurrentItem(currentPosition, false);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        cardSlideView.setOnPageChangeListener(this::onPageSelected);
        // QR codes are otherwise requested only from onPageSelected, so the starting card's code
        // is requested here directly.
        loadQrCode(currentPosition);
    }

    private void onPageSelected(int position) {
        loadQrCode(position);
        // 滑动到最后一个
        if (position == cardSlideView.getItemCount() - 1) {
            if (slideListener != null) {
                slideListener.onSlideToBottom(cardSlideView);
            }
        }
    }

    private void loadQrCode(int position) {
        // 加载二维码
        if (coupons == null || position >= coupons.size())
            return;
        GiftCouponBean coupon = coupons.get(position);
        // Only coupons without a stored code trigger a request. Once onSuccess saves the code on
        // the bean, returning to that card skips the network call.
        if (TextUtils.isEmpty(coupon.getTicketQRCode())) {
            Map<String, Object> params = new HashMap<>();
            params.put("mcID", coupon.getMcid());
            CouponApi.getInstance().getTicketCodeById(this.getContext(), params, new SimpleApiCallback<String>() {
                @Override
                public void onError(int code, String msg) {
                    AppUtils.handleErrorCode(GiftCouponCodePopup.this.getContext(), code, msg);
                }

                @Override
                public void onSuccess(String data) {
                    // Uses the position captured when the request was made, then rebinds the whole
                    // list so the card shows the new code.
                    coupons.get(position).setTicketQRCode(data);
                    cardSlideView.a(coupons, adapter);
                }
            });
        }
    }

    public void setCoupons(List<GiftCouponBean> coupons) {
        // The list is replaced but currentPosition is kept, so the view and the QR request return
        // to the old starting index.
        this.coupons = coupons;
        bindAdapter();
        loadQrCode(currentPosition);
    }

    public void setCouponsAt(List<GiftCouponBean> coupons, int currentPosition) {
        this.coupons = coupons;
        // Caps the position at the list size. For example, 2 with 4 coupons stays 2, and 9 becomes
        // 4, which loadQrCode's bounds check then skips.
        this.currentPosition = Math.min(currentPosition, coupons.size());
        bindAdapter();
        loadQrCode(this.currentPosition);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                H();
                break;
        }
    }

    public int getCurrentPosition() {
        // Returns the view's live page rather than currentPosition, and 0 if the view has not been
        // assigned.
        return cardSlideView == null ? 0 : cardSlideView.getCurrentItem();
    }

    public void setOnSlideToBottomListener(OnSlideToBottomListener listener) {
        this.slideListener = listener;
    }

    public interface OnSlideToBottomListener {
        void onSlideToBottom(CardSlideView cardSlideView);
    }
}
