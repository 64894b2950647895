/*
 * Drives the shop's bottom bar: tips text, pay button, total and delivery cost, cart icon with a
 * count badge, and a service entry. It is linked to a BottomSheetBehavior holding the cart popup.
 * Tapping the shop area toggles the sheet between expanded and collapsed, a mask view fades in
 * with the slide and collapses the sheet when touched, and a zero total collapses it. Child views
 * are bound on the first layout pass, so updateAmount and updateBadge must run after it, and a
 * behavior must be set before the sheet is toggled or a zero total is shown.
 */
package com.dorvizo.casamiel.main.ui.takeout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dorvizo.casamiel.R;

import java.text.DecimalFormat;

/**
 * 商店底部信息栏
 */
public class ShopCarView extends FrameLayout {

    private TextView tipsView;
    private TextView payButton;
    private BottomSheetBehavior sheetBehavior;
    private PopCarView popCarView;
    public LinearLayout shopLayout;
    private LinearLayout amountLayout;
    private TextView nonSelectHint;
    private TextView amountView;
    private TextView deliveryCostView;
    public ImageView cartIcon;    // 右侧购物车图标
    /**
     * x is shifted to the icon's horizontal centre while y stays at its top edge; the array is
     * filled once, on the first layout.
     */
    public int[] iconLocation;    // 购物车图标在窗口中的位置坐标
    public TextView badgeView;
    private RelativeLayout serviceLayout;

    private ShopCarActionListener clickListener;

    /**
     * True from the first slide callback until the next state change; clicks on the shop area are
     * ignored meanwhile.
     */
    public boolean isDragging;    // 是否处于拖动状态

    /**
     * Stores the behavior only, with no callback or mask handling, unlike the three-argument form.
     */
    public void setBehavior(BottomSheetBehavior behavior) {
        this.sheetBehavior = behavior;
    }

    public void setBehavior(BottomSheetBehavior behavior, final View maskView) {
        setBehavior(behavior, maskView, null);
    }

    /**
     * Replaces any previous callback on the behavior. The mask's alpha follows slideOffset while
     * sliding, and the mask is hidden once the sheet is collapsed or hidden. popView, when given,
     * lets the toggle check whether the cart is empty.
     */
    public void setBehavior(
            final BottomSheetBehavior behavior, final View maskView, PopCarView popView) {

        sheetBehavior = behavior;
        this.popCarView = popView;
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int state) {
                isDragging = false; 
                if (state == BottomSheetBehavior.STATE_COLLAPSED
                        || state == BottomSheetBehavior.STATE_HIDDEN) {
                    maskView.setVisibility(GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float slideOffset) {
                isDragging = true;
                maskView.setVisibility(VISIBLE);
                ViewCompat.setAlpha(maskView, slideOffset);
            }
        });

        maskView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                // Consumes every touch on the mask, so views underneath receive none.
                return true;
            }
        });
    }

    public void setPopCarView(PopCarView view) {
        this.popCarView = view;
    }

    public ShopCarView(@NonNull Context context) {
        super(context);

    }

    public ShopCarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // cartIcon is null only until the first layout, so lookups and click wiring run once; the
        // icon location is read here because the icon has a window position only after layout.
        if (cartIcon == null) {
            tipsView = findViewById(R.id.tv_tips);
            payButton = findViewById(R.id.tv_goto_pay);
            serviceLayout = findViewById(R.id.rl_kefu);
            amountLayout = findViewById(R.id.ll_amount);
            nonSelectHint = findViewById(R.id.tv_car_nonselect);
            amountView = findViewById(R.id.tv_amount);
            deliveryCostView = findViewById(R.id.tv_delivery_cost);
            cartIcon = findViewById(R.id.iv_shop_car);
            badgeView = findViewById(R.id.tv_car_badge);
            shopLayout = findViewById(R.id.ll_shop);
            shopLayout.setOnClickListener(new SheetToggleListener());
            iconLocation = new int[2];
            cartIcon.getLocationInWindow(iconLocation);
            iconLocation[0] = iconLocation[0] + cartIcon.getWidth() / 2;
            serviceLayout.setOnClickListener(this::onServiceClick);
            payButton.setOnClickListener(this::onPayClick);
        }
    }

    // 联系客服点击
    private void onServiceClick(View view) {
        if(clickListener == null) return;
        clickListener.onService();
    }

    // 去结算点击
    private void onPayClick(View view) {
        if (clickListener == null) return;
        clickListener.onPay();
    }

    // 点击购物车，展开或收起购物车列表，拖动中不响应
    private class SheetToggleListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // 拦截拖动中的点击事件
            if (isDragging) return;

            // 购物车是否为空
            if(popCarView != null && (popCarView.getCartAdapter() == null
                    || popCarView.getCartAdapter().getItemCount() == 0)) {
                return;
            }

            // Any state other than expanded leads to expanding.
            if(sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {

                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            }

        }
    }

    // 购物车或者去结算价格更新
    public void updateAmount(double amount, double deliveryCost1) {
        // Exact comparison with zero: only a total of exactly 0 disables paying, shows the empty
        // hint and collapses the sheet; the amount texts are written in both cases.
        if (amount == 0) {
            payButton.setText("去结算");
            payButton.setEnabled(false);
            nonSelectHint.setVisibility(View.VISIBLE);
            amountLayout.setVisibility(View.GONE);

            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        } else {
            payButton.setText("去结算");
            payButton.setEnabled(true);
            nonSelectHint.setVisibility(View.GONE);
            amountLayout.setVisibility(View.VISIBLE);
        }

        amountView.setText(String.format("¥%s", formatAmount(amount)));
        deliveryCostView.setText(
                String.format("另需配送费%s元", formatAmount(deliveryCost1)));
    }

    // 店铺状态更新
    public void setTipsText(CharSequence text) {
        if (tipsView != null) {
            tipsView.setText(text);
        }
    }

    // 更新购物车总数
    public void updateBadge(int total) {
        if (total > 0) {
            badgeView.setVisibility(VISIBLE);
            // Counts of 100 or more show as 99+, while 7 shows as 7.
            badgeView.setText(String.format("%s", total < 100? total : "99+"));
        } else {
            // Zero or negative totals hide the badge but keep its space, since INVISIBLE still
            // takes part in layout.
            badgeView.setVisibility(INVISIBLE);
            badgeView.setText(String.valueOf(0));
        }
    }

    // 格式化价格
    public static String formatAmount(double amount) {
        int iAmount = (int) amount;
        if (iAmount * 1000 == (int) (amount * 1000))
            return String.valueOf(iAmount);
        else {
            DecimalFormat df = new DecimalFormat("######0.00");
            return String.valueOf(Double.parseDouble(df.format(amount)));
        }
    }

    /**
     * Replaces any previous listener; with none set, service and pay clicks do nothing.
     */
    public void setOnCustomClickListener(ShopCarActionListener listener) {
        this.clickListener = listener;
    }

    public interface ShopCarActionListener {
        void onService();

        void onPay();
    }

}
