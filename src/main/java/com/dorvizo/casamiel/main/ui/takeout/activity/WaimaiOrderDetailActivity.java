/*
 * Shows one order, looked up by the code passed in the launching intent, and lets the user call
 * the store or rider, pay, cancel or edit the invoice. Every resume, and every successful cancel,
 * fetches the order again through loadOrderDetail, and showOrderDetail then fills the screen. That
 * method stores the bean in orderDetail, which every click handler reads and which stays null
 * until the first successful load. Order type 1 shows the store address and a take code; type 2
 * shows the delivery address, freight and rider progress. The bottom action bar offers pay for
 * unpaid orders or cancel shortly after payment.
 */
package com.dorvizo.casamiel.main.ui.takeout.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.iphoneDialog.IphoneDialogBuilder;
import com.dorvizo.casamiel.main.modle.bean.countrysend.DiscountCouponBean;
import com.dorvizo.casamiel.main.modle.bean.my.invoice.TempInvoiceBean;
import com.dorvizo.casamiel.main.modle.bean.order.OrderGoodsBean;
import com.dorvizo.casamiel.main.modle.bean.store.OrderDetailBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.my.activity.EditTempInvoiceActivity;
import com.dorvizo.casamiel.main.ui.takeout.adapter.WaimaiSubmitOrderGoodsAdapter;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.widget.stepview.StepView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.SimpleApiCallback;
import unnamed.WaiMaiApi;
import unnamed.PermissionHelper;
import unnamed.BarCodeUtils;

/**
 * Views are registered with this as their click listener; the handling is in onSingleClick, which
 * switches on the view id.
 */
public class WaimaiOrderDetailActivity extends BaseActivity {

    private ImageButton ibBack;
    private View layoutBaseInfo;

    private TextView tvReceiver, tvTimeName, tvTime;

    private View layoutGoodsInfo;
    private LinearLayout llStoreAddress;
    private TextView tvStoreName, tvStoreAddress;
    private ImageView ivCall;
    private RecyclerView goodsRecyclerView;
    private LinearLayout llRealPay;
    private TextView tvRealPayMoney;
    private WaimaiSubmitOrderGoodsAdapter goodsAdapter;
    /**
     * Holds the list from the latest bean; showOrderDetail writes the receive time and order type
     * into each item before giving the list to the adapter.
     */
    private List<OrderGoodsBean> goodsList;

    private View layoutTakeCode;
    private TextView tvTakeCode;
    private ImageView ivBarCode;

    private View layoutExpress;
    private RelativeLayout rlExpressInfo;
    private TextView tvExpressInfo;
    private ImageView ivCallExpress;
    private StepView stepView;

    private View layoutOrderInfo;
    private LinearLayout llFreight, llOrderStatus, llPayway;
    private TextView tvFreight, tvCoupon, tvCreateTime, tvOrderNum, tvOrderStatus, tvPayway, tvRemark;
    private LinearLayout llReduction;
    private TextView tvReduction;
    private LinearLayout llInvoice;
    private TextView tvInvoiceTitle;

    private View layoutOptions;
    private TextView tvCancelOrder, tvGotoPay;

    /**
     * Starts empty, so loadOrderDetail sends no request when the intent carries no orderCode
     * extra.
     */
    private String orderCode = "";
    /**
     * Null until a load succeeds; the pay, cancel, invoice and call actions all return early while
     * it is null.
     */
    private OrderDetailBean orderDetail;
    /**
     * Built on the first cancel tap and reused for later taps.
     */
    private IphoneDialogBuilder cancelDialog;

    @Override
    protected void onResume() {
        super.onResume();
        loadOrderDetail();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_waimai_order_detail;
    }

    @Override
    protected void initView() {

        ibBack = findViewById(R.id.ib_back);
        layoutBaseInfo = findViewById(R.id.layout_baseinfo);
        tvReceiver = findViewById(R.id.tv_receiver);
        tvTimeName = findViewById(R.id.tv_time_name);
        tvTime = findViewById(R.id.tv_time);

        layoutGoodsInfo = findViewById(R.id.layout_goodsinfo);
        llStoreAddress = findViewById(R.id.ll_store_address);
        tvStoreName = findViewById(R.id.tv_store_name);
        tvStoreAddress = findViewById(R.id.tv_store_address);
        llRealPay = findViewById(R.id.ll_real_pay);
        tvRealPayMoney = findViewById(R.id.tv_real_pay_money);
        ivCall = findViewById(R.id.iv_call);
        goodsRecyclerView = findViewById(R.id.mRecycleView);
        // The goods list is vertical and has nested scrolling turned off, and focus is moved onto
        // it without touch-mode focus.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getSelf());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        goodsRecyclerView.setLayoutManager(layoutManager);
        goodsRecyclerView.setNestedScrollingEnabled(false);
        goodsRecyclerView.setFocusableInTouchMode(false);
        goodsRecyclerView.requestFocus();

        layoutTakeCode = findViewById(R.id.layout_takecode);
        tvTakeCode = findViewById(R.id.tv_take_code);
        ivBarCode = findViewById(R.id.iv_bar_code);

        layoutExpress = findViewById(R.id.layout_express);
        rlExpressInfo = findViewById(R.id.rl_express_info);
        tvExpressInfo = findViewById(R.id.tv_express_info);
        ivCallExpress = findViewById(R.id.iv_call_express);
        stepView = findViewById(R.id.stepView);

        layoutOrderInfo = findViewById(R.id.layout_orderinfo);
        llFreight = findViewById(R.id.ll_freight);
        llOrderStatus = findViewById(R.id.ll_order_status);
        llPayway = findViewById(R.id.ll_payway);
        tvFreight = findViewById(R.id.tv_freight);
        tvCoupon = findViewById(R.id.tv_coupon);
        tvCreateTime = findViewById(R.id.tv_create_time);
        tvOrderNum = findViewById(R.id.tv_order_num);
        tvOrderStatus = findViewById(R.id.tv_order_status);
        tvPayway = findViewById(R.id.tv_payway);
        tvRemark = findViewById(R.id.tv_remark);
        llReduction = findViewById(R.id.ll_reduction);
        tvReduction = findViewById(R.id.tv_reduction);
        llInvoice = findViewById(R.id.ll_invoice);
        tvInvoiceTitle = findViewById(R.id.tv_invoice_title);

        layoutOptions = findViewById(R.id.layout_options);
        tvCancelOrder = findViewById(R.id.tv_cancel_order);
        tvGotoPay = findViewById(R.id.tv_goto_pay);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // orderCode keeps its empty default unless the extras contain the key.
        if (null != bundle && bundle.containsKey("orderCode")) {
            orderCode = bundle.getString("orderCode");
        }

        List<String> stepTitles = new ArrayList<>();
        // The step view's titles come from the AppConstants.pickupStatusLabels array, in array
        // order.
        Collections.addAll(stepTitles, AppConstants.pickupStatusLabels);
        stepView.setStepTitles(stepTitles);

        // The take code block and action bar stay hidden until a loaded order decides whether to
        // show them.
        layoutTakeCode.setVisibility(View.GONE);
        layoutOptions.setVisibility(View.GONE);

        // layoutExpress stays visible until the step view's first layout pass and is then hidden
        // once; the listener removes itself, so later layout passes do not hide the section again
        // after showOrderDetail makes it visible.
        stepView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                layoutExpress.setVisibility(View.GONE);
                // Below API 16 the older removeGlobalOnLayoutListener name is used, because
                // removeOnGlobalLayoutListener was added in API 16.
                if (Build.VERSION.SDK_INT < 16) {
                    stepView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    stepView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

    }

    @Override
    protected void initListener() {
        ibBack.setOnClickListener(this);
        ivCall.setOnClickListener(this);
        ivCallExpress.setOnClickListener(this);
        tvCancelOrder.setOnClickListener(this);
        tvGotoPay.setOnClickListener(this);
        tvInvoiceTitle.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.iv_call:
                // The phone buttons do nothing when no order is loaded or the number is empty; the
                // store and rider numbers both come from orderDetail.
                if (null != orderDetail && !TextUtils.isEmpty(orderDetail.getStorePhone())) {
                    callPhone(orderDetail.getStorePhone());
                }
                break;
            case R.id.iv_call_express:
                if (null != orderDetail && !TextUtils.isEmpty(orderDetail.getDm_mobile())) {
                    callPhone(orderDetail.getDm_mobile());
                }
                break;
            case R.id.tv_cancel_order:
                showCancelDialog();
                break;
            case R.id.tv_goto_pay:
                gotoPay();
                break;
            case R.id.tv_invoice_title:
                openInvoiceEditor();
                break;
        }
    }

    private void openInvoiceEditor() {
        // Both the order type argument and the next argument are fixed at 1 here.
        if (null == orderDetail) return;
        int orderType = 1;
        TempInvoiceBean invoiceBean = orderDetail.getInvoiceModel();
        // An invoice whose open flag is 0 is passed as null, the same as having no invoice model
        // at all.
        if (null == invoiceBean || invoiceBean.getIsOpenInvoice() == 0) {
            invoiceBean = null;
        }
        EditTempInvoiceActivity.start(getSelf(), orderType, 1, orderDetail.getPayMoney(), invoiceBean, orderDetail.getOrderCode());
    }

    private void callPhone(String phoneNum) {
        // Handing off to PermissionHelper.callPhone keeps the phone permission handling out of
        // this screen.
        PermissionHelper.callPhone(getSelf(), phoneNum);
    }

    private void showCancelDialog() {
        if (null == orderDetail) return;

        if (null == cancelDialog) {
            cancelDialog = new IphoneDialogBuilder(getSelf())
                    .setTitleText("提示")
                    .setMessageText("您确定要取消订单吗？")
                    .setPositiveButtonText("确定", (dialog, which) -> {
                        // The dialog is dismissed before the request is sent; the negative button
                        // only dismisses.
                        dialog.dismiss();
                        cancelOrder();
                    })
                    .setNegativeButtonText("再想想看", (dialog, which) -> {
                        dialog.dismiss();
                    });
        }
        cancelDialog.show();
    }

    private void cancelOrder() {
        if (null == orderDetail) return;
        Map<String, Object> params = new HashMap<>();
        // Cancels using the loaded order's code rather than the orderCode field, with an empty
        // cancel reason.
        params.put("orderCode", orderDetail.getOrderCode());
        params.put("cancelReason", "");
        WaiMaiApi.getInstance().cancelOrder(getSelf(), params, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String errorMsg) {
                AppUtils.handleErrorCode(getSelf(), code, errorMsg);
            }

            @Override
            public void onSuccess(String data) {
                AppUtils.showToast(getSelf(), "取消成功");
                // Reloading after a cancel re-renders the status, action bar and invoice row from
                // the server's new state.
                loadOrderDetail();
            }
        });
    }

    private void gotoPay() {
        if (null == orderDetail) return;
        // Payment is done on the submit screen, which is opened with just this order's code.
        SubmitWaimaiOrderActivity.startWithCode(getSelf(), orderDetail.getOrderCode());
    }

    private void loadOrderDetail() {
        // With no code there is no request and the screen keeps the placeholders from initData.
        if (TextUtils.isEmpty(orderCode)) return;
        Map<String, Object> params = new HashMap<>();
        params.put("orderCode", orderCode);
        WaiMaiApi.getInstance().getOrderDetail(getSelf(), params, new SimpleApiCallback<OrderDetailBean>() {
            @Override
            public void onError(int code, String errorMsg) {
                AppUtils.handleErrorCode(getSelf(), code, errorMsg);
            }

            @Override
            public void onSuccess(OrderDetailBean data) {
                // Errors only go to AppUtils.handleErrorCode and leave any previously shown order
                // untouched.
                showOrderDetail(data);
            }
        });
    }

    private void showOrderDetail(OrderDetailBean bean) {
        // A null result is ignored, so orderDetail and the views keep the last loaded order.
        if (null == bean) {
            return;
        }
        orderDetail = bean;

        int pickupType = bean.getOrderType();
        // Only types 1 and 2 have branches; any other type leaves the receiver, time label, store
        // address, freight, take code and express views as they were.
        switch (pickupType) {
            case 1://自提
                tvReceiver.setText(String.format("%s %s", bean.getContactName(), bean.getContactPhone()));
                tvTimeName.setText("自提时间");

                llStoreAddress.setVisibility(View.VISIBLE);
                llFreight.setVisibility(View.GONE);
                layoutExpress.setVisibility(View.GONE);

                //判断是否已支付
                if (bean.getOrderStatus() == 2 && !TextUtils.isEmpty(bean.getTakeCode())) {
                    // The take code appears only for status 2 (shown below as paid) with a
                    // non-empty code; its barcode is drawn at 187 by 50 dp, and a null bitmap
                    // leaves the previous image in place.
                    layoutTakeCode.setVisibility(View.VISIBLE);
                    tvTakeCode.setText(bean.getTakeCode());
                    Bitmap b = BarCodeUtils.createBarCode(getSelf(), bean.getTakeCode(), DensityUtils.dp2px(187.0f), DensityUtils.dp2px(50.0f), false);
                    if (null != b) {
                        ivBarCode.setImageBitmap(b);
                    }
                } else {
                    layoutTakeCode.setVisibility(View.GONE);
                }
                break;
            case 2://外卖
                // For delivery the address goes on a second line under the name and phone.
                tvReceiver.setText(String.format("%s %s\n%s", bean.getContactName(), bean.getContactPhone(), bean.getAddress()));
                tvTimeName.setText("送达时间");

                this.llStoreAddress.setVisibility(View.GONE);
                llFreight.setVisibility(View.VISIBLE);
                tvFreight.setText(String.format("¥%s", PriceFormatter.formatPrice(bean.getFreightMoney())));

                layoutTakeCode.setVisibility(View.GONE);
                layoutExpress.setVisibility(View.VISIBLE);

                String name = bean.getDm_name();
                String phone = bean.getDm_mobile();
                String state = bean.getTpP_OrderStatus();
                // Rider info is hidden when name and phone are both empty; with only one present
                // that one is shown alone; with both they are shown after a label, e.g. name "A"
                // and phone "139" give the label followed by "A 139".
                if (TextUtils.isEmpty(name) && TextUtils.isEmpty(phone)) {
                    rlExpressInfo.setVisibility(View.GONE);
                } else {
                    rlExpressInfo.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(name)) {
                        tvExpressInfo.setText(phone);
                    } else {
                        if (TextUtils.isEmpty(phone)) {
                            tvExpressInfo.setText(name);
                        } else {
                            tvExpressInfo.setText(String.format("骑手 %s %s", name, phone));
                        }
                    }
                }

                // Rider state maps to completed steps: "1" to 1, "2" or "3" to 2, "4" to 3; any
                // other value, including null, hides the whole express section even though it was
                // just made visible.
                if (TextUtils.equals(state, "1")) {
                    stepView.setCompleteStep(1);
                } else if (TextUtils.equals(state, "2") || TextUtils.equals(state, "3")) {
                    stepView.setCompleteStep(2);
                } else if (TextUtils.equals(state, "4")) {
                    stepView.setCompleteStep(3);
                } else {
                    layoutExpress.setVisibility(View.GONE);
                }
                break;
        }

        // Both order types show the confirm receive time here, formatted with DateUtils format 2;
        // only the label above it differs.
        tvTime.setText(DateUtils.formatDate(bean.getConfrimReceiveTime(), 2));

        tvStoreName.setText(String.format("甜心烘焙(%s)", bean.getStoreName()));
        tvStoreAddress.setText(bean.getStoreAddress());

        // Each goods item receives the order's receive time and type, so the rows given to the
        // adapter carry both.
        goodsList = bean.getOrderGoodsList();
        if (null != goodsList) {
            for (int i = 0; i < goodsList.size(); i++) {
                goodsList.get(i).setConfrimReceiveTime(bean.getConfrimReceiveTime());
                goodsList.get(i).setOrderType(bean.getOrderType());
            }
        }

        // The adapter is created and bound once; later loads only swap its data, including a null
        // list when the order has no goods.
        if (null == goodsAdapter) {
            goodsAdapter = new WaimaiSubmitOrderGoodsAdapter();
            goodsAdapter.bindToRecyclerView(goodsRecyclerView);
        }
        goodsAdapter.setNewData(goodsList);

        tvRealPayMoney.setText(String.format("¥%s", PriceFormatter.formatPrice(bean.getPayMoney())));

        String couponName = "";
        // Only the first discount entry's name is shown, and an empty list or empty name shows the
        // no-coupon text.
        if (null != bean.getDiscountList() && !bean.getDiscountList().isEmpty()) {
            couponName = ((DiscountCouponBean) bean.getDiscountList().get(0)).getDiscountCouponName();
        }
        tvCoupon.setText(String.format("%s", TextUtils.isEmpty(couponName) ? "未使用优惠券" : couponName));
        // The rebate is shown with a minus sign, even when it is zero.
        tvReduction.setText(String.format("- ¥%s", PriceFormatter.formatPrice(bean.getRebate())));
        tvCreateTime.setText(DateUtils.formatDate(bean.getCreateTime(), 9));
        // The order number is split into groups of 4 characters by PriceFormatter.formatInGroups.
        tvOrderNum.setText(PriceFormatter.formatInGroups(bean.getOrderCode(), 4));
        tvRemark.setText(TextUtils.isEmpty(bean.getRemark()) ? "无" : bean.getRemark());

        // The status row is shown again on each render and hidden for any status other than 1, 2,
        // 7, 8 or 9.
        llOrderStatus.setVisibility(View.VISIBLE);
        switch (bean.getOrderStatus()) {
            case 1:
                tvOrderStatus.setText("待支付");
                break;
            case 2:
                tvOrderStatus.setText("已支付");
                break;
            case 7:
                tvOrderStatus.setText("已完成");
                break;
            case 8:
                tvOrderStatus.setText("已取消");
                break;
            case 9:
                tvOrderStatus.setText("交易关闭");
                break;
            default:
                llOrderStatus.setVisibility(View.GONE);
                break;
        }

        llPayway.setVisibility(View.VISIBLE);
        // Methods 1 and 4 show the same label; any method other than 1 to 4 hides the payment row.
        switch (bean.getPayMethod()) {
            case 1:
            case 4:
                tvPayway.setText("微信支付");
                break;
            case 2:
                tvPayway.setText("支付宝支付");
                break;
            case 3:
                tvPayway.setText("会员支付");
                break;
            default:
                llPayway.setVisibility(View.GONE);
                break;
        }

        TempInvoiceBean invoiceBean = bean.getInvoiceModel();
        // The title is cleared when there is no invoice or its open flag is 0, so a reload does
        // not keep an old title.
        if (null != invoiceBean && invoiceBean.getIsOpenInvoice() != 0) {
            tvInvoiceTitle.setText(invoiceBean.getInvoiceTitle());
        } else {
            tvInvoiceTitle.setText("");
        }

        // The invoice row needs a pay method other than 3 and a status of 1, 2 or 7; e.g. method 2
        // with status 8 hides it.
        if (bean.getPayMethod() != 3 && (bean.getOrderStatus() == 1 || bean.getOrderStatus() == 2 || bean.getOrderStatus() == 7)) {
            llInvoice.setVisibility(View.VISIBLE);
        } else {
            llInvoice.setVisibility(View.GONE);
        }

        // Status 1 shows only the pay button; status 2 shows only cancel, and only while
        // AppCommon.isWithinThreeMinutes accepts the pay time. That check runs only when the order
        // is rendered, so the cancel button stays until the next load.
        if (bean.getOrderStatus() == 1 || (bean.getOrderStatus() == 2 && AppCommon.isWithinThreeMinutes(bean.getPayTime()))) {
            layoutOptions.setVisibility(View.VISIBLE);
            if (bean.getOrderStatus() == 1) {
                tvGotoPay.setVisibility(View.VISIBLE);
                tvCancelOrder.setVisibility(View.GONE);
            } else if (bean.getOrderStatus() == 2 && AppCommon.isWithinThreeMinutes(bean.getPayTime())) {
                tvGotoPay.setVisibility(View.GONE);
                tvCancelOrder.setVisibility(View.VISIBLE);
            } else {
                layoutOptions.setVisibility(View.GONE);
            }
        } else {
            layoutOptions.setVisibility(View.GONE);
        }
    }

}
