/*
 * Shows a merge dialog with the member card and gift card numbers and balances, plus their
 * combined balance after merging. The constructor binds a fixed notice with a tappable detail link
 * and then the card section. updateCards swaps the two cards and rebinds only the card section.
 * The merge button does nothing on its own: it forwards to the registered OnButtonClickListener,
 * which decides what happens next.
 */
package com.dorvizo.casamiel.main.popupwindow;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.CardInfoBean;
import com.dorvizo.casamiel.main.ui.home.activity.WebActivity;
import com.dorvizo.casamiel.utils.AnimUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.SpanUtils;

import java.math.BigDecimal;

import razerdp.basepopup.BasePopupWindow;

/**
 * 合并卡券弹窗
 */
public class MergeCardPopup extends BasePopupWindow implements View.OnClickListener {

    // ==================== 构造方法 ====================

    public MergeCardPopup(Context context) {
        // With both cards null, each card shows the "without" string and "--" as its balance, and
        // the merged total is zero passed to formatPrice.
        this(context, null, null);
    }

    public MergeCardPopup(Context context, CardInfoBean vipCard, CardInfoBean giftCard) {
        super(context);
        // The cards are stored before the init calls because bindContent reads them through
        // bindCardInfo.
        this.vipCard = vipCard;
        this.giftCard = giftCard;

        k(Gravity.CENTER);
        j(false);
        d(false);

        // initViews must come first, since bindContent and bindClick both use the views it looks
        // up.
        initViews();
        bindContent();
        bindClick();
    }

    // ==================== 生命周期方法 ====================

    @Override
    public View a() {
        return e(R.layout.popup_merge_card);
    }

    @Override
    protected Animation b() {
        return AnimUtils.createShowAnimation();
    }

    @Override
    protected Animation c() {
        return AnimUtils.createDismissAnimation();
    }

    // ==================== 数据更新方法 ====================

    /**
     * 更新卡券信息
     */
    public void updateCards(CardInfoBean vipCard, CardInfoBean giftCard) {
        // Either card may be null; bindCardInfo then shows the placeholder number and "--" for
        // that card only.
        this.vipCard = vipCard;
        this.giftCard = giftCard;
        bindCardInfo();
    }

    // ==================== 初始化方法 ====================

    /**
     * 初始化视图
     */
    private void initViews() {
        contentText = (TextView) f(R.id.tv_content);
        vipCardText = (TextView) f(R.id.tv_vip_card);
        giftCardText = (TextView) f(R.id.tv_gift_card);
        mergeAmountText = (TextView) f(R.id.tv_merge_amount);
        mergeButton = (Button) f(R.id.btn_merge);
    }

    /**
     * 绑定内容
     */
    private void bindContent() {
        // 绑定提示文本
        SpanUtils.with(contentText)
                .append(getContext().getResources().getString(R.string.merge_card_content))
                .setForegroundColor(getContext().getResources().getColor(R.color.black_444)).setFontSize(13, true)
                .append(getContext().getResources().getString(R.string.detail_desc))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // Tapping the detail span opens WebActivity with the fixed arguments
                        // shown.
                        WebActivity.start(getContext(), 4, -1);
                    }
                }).setForegroundColor(getContext().getResources().getColor(R.color.casamiel_blue)).setFontSize(12, true).create();

        // 绑定卡券信息
        bindCardInfo();
    }

    /**
     * 绑定卡券信息
     */
    private void bindCardInfo() {
        // 会员卡信息
        SpanUtils.with(vipCardText)
                .appendLine(String.format("%s\n%s",
                        getContext().getResources().getString(R.string.mier_card),
                        vipCard == null ?
                                getContext().getResources().getString(R.string.without) :
                                String.format("NO.%s", vipCard.getCardno())))
                .setForegroundColor(getContext().getResources().getColor(R.color.gray_888)).setFontSize(12, true).appendLine()
                .append(String.format("%s：%s",
                        getContext().getResources().getString(R.string.balance),
                        vipCard == null ? "--" :
                                String.format("¥%s", PriceFormatter.formatAmount(vipCard.getTotalmoney()))))
                .setForegroundColor(getContext().getResources().getColor(R.color.black_222)).setFontSize(13, true).create();

        // 礼品卡信息
        SpanUtils.with(giftCardText)
                .appendLine(String.format("%s\n%s",
                        getContext().getResources().getString(R.string.gift_card),
                        giftCard == null ?
                                getContext().getResources().getString(R.string.without) :
                                String.format("NO.%s", giftCard.getCardno())))
                .setForegroundColor(getContext().getResources().getColor(R.color.gray_888)).setFontSize(12, true).appendLine()
                .append(String.format("%s：%s",
                        getContext().getResources().getString(R.string.balance),
                        giftCard == null ? "--" :
                                String.format("¥%s", PriceFormatter.formatAmount(giftCard.getTotalmoney()))))
                .setForegroundColor(getContext().getResources().getColor(R.color.black_222)).setFontSize(13, true).create();

        // 合并后金额
        SpanUtils.with(mergeAmountText)
                .appendLine(getContext().getResources().getString(R.string.after_merge_balance))
                .setForegroundColor(getContext().getResources().getColor(R.color.black_222)).setFontSize(12, true).setBold().appendLine()
                .append(String.format("¥%s", PriceFormatter.formatPrice(calculateMergedBalance())))
                .setForegroundColor(getContext().getResources().getColor(R.color.black_222)).setFontSize(19, true).setBold().create();
    }

    /**
     * 计算合并后余额
     */
    private double calculateMergedBalance() {
        // Balances are summed as BigDecimal starting from zero, and a missing card adds nothing.
        BigDecimal totalBalance = new BigDecimal("0");

        if (vipCard != null) {
            totalBalance = totalBalance.add(new BigDecimal(vipCard.getTotalmoney()));
        }
        if (giftCard != null) {
            totalBalance = totalBalance.add(new BigDecimal(giftCard.getTotalmoney()));
        }

        // Dividing by one at scale 2 with HALF_UP just rounds to two decimals. For example, 10.5 +
        // 3.125 = 13.625 becomes 13.63, which is then returned as a double for formatPrice.
        return totalBalance.divide(new BigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 事件监听绑定
     */
    private void bindClick() {
        mergeButton.setOnClickListener(this);
    }

    // ==================== Click事件处理 ====================

    @Override
    public void onClick(View v) {
        // Only btn_merge is handled, and without a listener the click has no effect.
        int id = v.getId();
        if (id == R.id.btn_merge) {
            if (listener != null) {
                // The popup passes itself so the listener can act on it, for example by calling
                // updateCards or closing it.
                listener.onButtonClick(this, v);
            }
        }
    }

    // ==================== 设置监听器 ====================

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        // Each call replaces the previous listener, and passing null turns the merge button into a
        // no-op.
        this.listener = listener;
    }

    // ==================== 接口定义 ====================

    /**
     * 按钮点击监听接口
     */
    public interface OnButtonClickListener {
        /**
         * Receives the popup and the clicked button; merging and closing are left to the
         * implementer.
         */
        void onButtonClick(MergeCardPopup popup, View view);
    }

    // ==================== 成员变量 ====================

    private TextView contentText;
    private TextView vipCardText;
    private TextView giftCardText;
    private TextView mergeAmountText;
    private Button mergeButton;
    private String TAG = getClass().getSimpleName();

    // 数据变量
    private CardInfoBean vipCard;
    private CardInfoBean giftCard;

    // 监听器
    private OnButtonClickListener listener;
}
