/*
 * Result screen shown after an action completes; the caller names the action through
 * EXTRA_SUCCESS_WAY as one of the WAY_ constants. initData uses that value to pick the logo and
 * text, and to decide which of the other extras it reads. The take code and coupon picture apply
 * to payment and pickup, the coupon dialog to card binding and coupons, and the order code to
 * groupon and material orders. onBackPressed, also reached from the back and complete buttons,
 * sends each way to its own next screen.
 */
package com.dorvizo.casamiel.main.ui.home.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.iphoneDialog.IphoneDialogBuilder;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.groupon.activity.GrouponMaterialOrderDetailActivity;
import com.dorvizo.casamiel.main.ui.groupon.activity.GrouponOrderDetailActivity;
import com.dorvizo.casamiel.main.ui.my.activity.CouponWalletActivity;
import com.dorvizo.casamiel.main.ui.my.activity.ExpenseRecordActivity;
import com.dorvizo.casamiel.utils.ActivityUtils;

public class SuccessActivity extends BaseActivity {

    /**
     * Values of EXTRA_SUCCESS_WAY. Ways without a branch of their own in showSuccessInfo or
     * onBackPressed fall to the default cases there.
     */
    public static final int WAY_PAY = 0;
    public static final int WAY_RECHARGE = 1;
    public static final int WAY_COUPON = 2;
    public static final int WAY_RESERVED = 3;
    public static final int WAY_BIND_CARD = 4;
    public static final int WAY_PICKUP = 5;
    public static final int WAY_GROUPON_ORDER = 6;
    public static final int WAY_MATERIAL_ORDER = 7;
    public static final int WAY_EXCHANGE = 8;

    public static final String EXTRA_TAKE_CODE = "takecode";
    public static final String EXTRA_SUCCESS_WAY = "successway";
    public static final String EXTRA_SHOW_COUPON_DIALOG = "isShowCouponDialog";
    public static final String EXTRA_SHOW_COUPON_PIC = "isShowCouponPic";
    public static final String EXTRA_ORDER_CODE = "ordercode";

    private ImageButton backButton;
    private TextView expenseRecordView;
    private ImageView logoView;
    private TextView contentView;
    private TextView takeCodeView;
    private Button completeButton;
    private LinearLayout couponLayout;
    private ImageView couponView;

    /**
     * Defaults to WAY_PAY when the extra is missing, so leaving the screen then follows the
     * payment route even though showSuccessInfo was not called.
     */
    private int successWay = WAY_PAY;    //成功之前的行为
    /**
     * Fixed prefix; its length marks where the red coloring of the code starts.
     */
    private String takeCodeLabel = "提货码：";
    private String takeCode = "";
    private String orderCode = "";
    private boolean showCouponDialog = false;
    private boolean showCouponPic = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_success;
    }

    @Override
    protected void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        expenseRecordView = (TextView) findViewById(R.id.tv_expense_record);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        contentView = (TextView) findViewById(R.id.tv_content);
        takeCodeView = (TextView) findViewById(R.id.tv_take_code);
        completeButton = (Button) findViewById(R.id.btn_complete);
        couponLayout = (LinearLayout) findViewById(R.id.ll_yhq);
        couponView = (ImageView) findViewById(R.id.iv_yhq);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(EXTRA_SUCCESS_WAY)) {
                // Read first, since every check below depends on it.
                successWay = extras.getInt(EXTRA_SUCCESS_WAY);
                showSuccessInfo();
            }
            // Example: WAY_PICKUP with a take code shows it, while WAY_RECHARGE with the same
            // extra ignores it and takeCode stays empty.
            if ((successWay == WAY_PAY || successWay == WAY_PICKUP) && extras.containsKey(EXTRA_TAKE_CODE)) {
                takeCode = extras.getString(EXTRA_TAKE_CODE);
                showTakeCode();
            }
            if ((successWay == WAY_BIND_CARD || successWay == WAY_COUPON) && extras.containsKey(EXTRA_SHOW_COUPON_DIALOG)) {
                showCouponDialog = extras.getBoolean(EXTRA_SHOW_COUPON_DIALOG, false);
                if (showCouponDialog)
                    showCouponPrompt();
            }
            if ((successWay == WAY_PAY || successWay == WAY_PICKUP) && extras.containsKey(EXTRA_SHOW_COUPON_PIC)) {
                showCouponPic = extras.getBoolean(EXTRA_SHOW_COUPON_PIC, false);
            }
            if ((successWay == WAY_GROUPON_ORDER || successWay == WAY_MATERIAL_ORDER) && extras.containsKey(EXTRA_ORDER_CODE)) {
                orderCode = extras.getString(EXTRA_ORDER_CODE);
            }
        }
        // Runs on every path, so the coupon area stays hidden unless a payment or pickup result
        // asked for it.
        couponLayout.setVisibility(showCouponPic ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        expenseRecordView.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        couponView.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.tv_expense_record:
                // Opens the expense records and finishes this screen.
                ActivityUtils.startActivityAndFinish(this, ExpenseRecordActivity.class, false);
                break;
            case R.id.btn_complete:
                onBackPressed();
                break;
            case R.id.iv_yhq:
                //查看优惠券
                CouponWalletActivity.start(getSelf());
                break;
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }

    private void showSuccessInfo() {
        switch (successWay) {
            // WAY_PAY shares the default branch. Any way without its own case (reserved, pickup,
            // groupon order, material order) therefore shows the payment logo and text, with the
            // expense record link visible.
            case WAY_PAY:
            default:
                expenseRecordView.setVisibility(View.VISIBLE);
                logoView.setImageResource(R.drawable.pic_fukuanchenggong);
                contentView.setText(getResources().getString(R.string.pay_success));
                break;
            case WAY_RECHARGE:
                expenseRecordView.setVisibility(View.VISIBLE);
                logoView.setImageResource(R.drawable.pic_chongzhichenggong);
                contentView.setText(getResources().getString(R.string.recharge_success));
                break;
            case WAY_COUPON:
            case WAY_BIND_CARD:
                expenseRecordView.setVisibility(View.GONE);
                logoView.setImageResource(R.drawable.pic_bangka);
                contentView.setText(getResources().getString(R.string.bind_card_success));
                break;
            case WAY_EXCHANGE:
                expenseRecordView.setVisibility(View.GONE);
                logoView.setImageResource(R.drawable.pic_fukuanchenggong);
                contentView.setText(getResources().getString(R.string.exchange_success));
                break;
        }
    }

    private void showTakeCode() {
        // isEmpty also covers the null that getString returns when the extra held no string.
        if (TextUtils.isEmpty(takeCode)) {
            takeCodeView.setVisibility(View.GONE);
        } else {
            takeCodeView.setVisibility(View.VISIBLE);
            String takeCodeText = takeCodeLabel + takeCode;
            SpannableString takeCodeSpannable = new SpannableString(takeCodeText);
            // Only the code is red. For code 8812 the text is 提货码：8812, and the span runs from 4,
            // the label length, to 8, the full length.
            takeCodeSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.csml_red1)), takeCodeLabel.length(), takeCodeText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            takeCodeView.setText(takeCodeSpannable);
        }
    }

    private void showCouponPrompt() {
        // The text is fixed and the dialog cannot be cancelled, so only its two buttons close it.
        new IphoneDialogBuilder(this)
                .setTitleText("恭喜您！")
                .setMessageText("您有收到2张优惠券")
                .setPositiveButtonText("查看", (dialog, which) -> onViewCouponClick(dialog, which))
                .setNegativeButtonText("知道了", (dialog, which) -> onKnowCouponClick(dialog, which))
                .setCancelable(false)
                .show();
    }

    private void onViewCouponClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        CouponWalletActivity.start(getSelf());
    }

    /**
     * Static because it uses nothing from the activity.
     */
    private static void onKnowCouponClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        if (successWay == WAY_PAY) {
            // The third argument depends on whether a take code was given: 1 with a code,
            // otherwise 3 here for payment and 2 below for pickup and exchange.
            AppCommon.openMainActivity(this, true, TextUtils.isEmpty(takeCode) ? 3 : 1);
        } else if (successWay == WAY_PICKUP || successWay == WAY_EXCHANGE) {
            AppCommon.openMainActivity(this, true, TextUtils.isEmpty(takeCode) ? 2 : 1);
        } else if (successWay == WAY_GROUPON_ORDER) {
            // With an order code the order detail opens directly. Without one, the groupon list
            // opens with 1 here, and with 0 for material orders below.
            if (TextUtils.isEmpty(orderCode)) {
                AppCommon.openMyGroupon(getSelf(), true, 1);
            } else {
                GrouponOrderDetailActivity.startWithFinish(getSelf(), orderCode, true);
            }
        } else if (successWay == WAY_MATERIAL_ORDER) {
            if (TextUtils.isEmpty(orderCode)) {
                AppCommon.openMyGroupon(getSelf(), true, 0);
            } else {
                GrouponMaterialOrderDetailActivity.start(getSelf(), orderCode, true);
            }
        } else {
            // Recharge, coupon, bind card and reserved results just close normally.
            super.onBackPressed();
        }
    }
}
