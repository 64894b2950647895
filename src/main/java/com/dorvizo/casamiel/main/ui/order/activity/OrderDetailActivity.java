/*
 * Shows one order fetched by the "orderCode" extra and lets the user act on it. Every onResume
 * calls loadOrderDetail, whose success callback passes the result to showOrderDetail; that method
 * stores it in orderDetail and redraws every section, so screens opened from here (payment,
 * invoice editing) are reflected when the user returns. The click handlers for calling,
 * cancelling, paying and editing the invoice all read orderDetail and do nothing until a load has
 * succeeded. Cancelling goes through a confirmation dialog, then a refund request, then another
 * reload. initData hides the take-code and options sections up front, so they appear only once
 * showOrderDetail decides they apply.
 */
package com.dorvizo.casamiel.main.ui.order.activity;

import android.content.DialogInterface;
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
import com.dorvizo.casamiel.main.modle.bean.my.invoice.TempInvoiceBean;
import com.dorvizo.casamiel.main.modle.bean.order.OrderGoodsBean;
import com.dorvizo.casamiel.main.modle.bean.store.OrderDetailBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.countrysend.adapter.QGSSubmitOrderGoodsAdapter;
import com.dorvizo.casamiel.main.ui.my.activity.EditTempInvoiceActivity;
import com.dorvizo.casamiel.main.ui.store.activity.SubmitOrderActivity;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.widget.stepview.StepView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.BarCodeUtils;
import unnamed.OrderApi;
import unnamed.PermissionHelper;
import unnamed.SimpleApiCallback;

public class OrderDetailActivity extends BaseActivity {

    private ImageButton backButton;

    // 基本信息
    private View baseInfoLayout;
    private TextView receiverText;
    private TextView timeNameText;
    private TextView timeText;

    private View takeCodeLayout;
    private TextView takeCodeText;
    private ImageView barCodeImage;

    private View expressLayout;
    private RelativeLayout expressInfoLayout;
    private TextView expressInfoText;
    private ImageView callExpressButton;
    private StepView stepView;


    // 商品信息
    private View goodsInfoLayout;

    private LinearLayout storeAddressLayout;
    private TextView storeNameText;
    private TextView storeAddressText;

    private ImageView callButton;
    private TextView realPayMoneyText;

    private RecyclerView goodsRecyclerView;


    // 订单信息
    private View orderInfoLayout;
    private LinearLayout orderStatusLayout;
    private LinearLayout payWayLayout;
    private TextView couponText;
    private TextView createTimeText;
    private TextView orderNumText;
    private TextView orderStatusText;
    private TextView payWayText;

    private LinearLayout invoiceLayout;
    private TextView invoiceTitleText;

    private LinearLayout remarkLayout;
    private TextView remarkText;


    // 底部选项
    private View optionsLayout;
    private TextView cancelOrderText;
    private TextView gotoPayText;


    private QGSSubmitOrderGoodsAdapter goodsAdapter;

    /**
     * Last successfully loaded order; null until the first response arrives, which is why every
     * action method checks it first.
     */
    private OrderDetailBean orderDetail;

    /**
     * Starts as "" so loadOrderDetail skips the request when the extra is missing, rather than
     * sending a null code.
     */
    private String orderCode = "";

    private List<OrderGoodsBean> goodsList;

    /**
     * Built lazily on the first cancel tap and reused on later taps.
     */
    private IphoneDialogBuilder cancelDialog;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the order is fetched again after returning
        // from payment or invoice editing.
        loadOrderDetail();
    }

    @Override
    protected void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);

        baseInfoLayout = findViewById(R.id.layout_baseinfo);
        receiverText = (TextView) findViewById(R.id.tv_receiver);
        timeNameText = (TextView) findViewById(R.id.tv_time_name);
        timeText = (TextView) findViewById(R.id.tv_time);

        takeCodeLayout = findViewById(R.id.layout_takecode);
        takeCodeText = (TextView) findViewById(R.id.tv_take_code);
        barCodeImage = (ImageView) findViewById(R.id.iv_bar_code);

        expressLayout = findViewById(R.id.layout_express);
        expressInfoLayout = (RelativeLayout) findViewById(R.id.rl_express_info);
        expressInfoText = (TextView) findViewById(R.id.tv_express_info);
        callExpressButton = (ImageView) findViewById(R.id.iv_call_express);
        stepView = (StepView) findViewById(R.id.stepView);

        goodsInfoLayout = findViewById(R.id.layout_goodsinfo);

        storeAddressLayout = (LinearLayout) findViewById(R.id.ll_store_address);
        storeNameText = (TextView) findViewById(R.id.tv_store_name);
        storeAddressText = (TextView) findViewById(R.id.tv_store_address);
        callButton = (ImageView) findViewById(R.id.iv_call);
        realPayMoneyText = (TextView) findViewById(R.id.tv_real_pay_money);

        goodsRecyclerView = (RecyclerView) findViewById(R.id.mRecycleView);
        LinearLayoutManager layoutManage = new LinearLayoutManager(getSelf());
        layoutManage.setOrientation(LinearLayoutManager.VERTICAL);
        goodsRecyclerView.setLayoutManager(layoutManage);
        // Turned off so the enclosing scroll container scrolls the goods list together with the
        // rest of the page.
        goodsRecyclerView.setNestedScrollingEnabled(false);
        goodsRecyclerView.setFocusableInTouchMode(false);
        goodsRecyclerView.requestFocus();


        orderInfoLayout = findViewById(R.id.layout_orderinfo);
        orderStatusLayout = (LinearLayout) findViewById(R.id.ll_order_status);
        payWayLayout = (LinearLayout) findViewById(R.id.ll_payway);
        couponText = (TextView) findViewById(R.id.tv_coupon);
        createTimeText = (TextView) findViewById(R.id.tv_create_time);
        orderNumText = (TextView) findViewById(R.id.tv_order_num);
        orderStatusText = (TextView) findViewById(R.id.tv_order_status);
        payWayText = (TextView) findViewById(R.id.tv_payway);
        invoiceLayout = (LinearLayout) findViewById(R.id.ll_invoice);
        invoiceTitleText = (TextView) findViewById(R.id.tv_invoice_title);
        remarkLayout = (LinearLayout) findViewById(R.id.ll_remark);
        remarkText = (TextView) findViewById(R.id.tv_remark);

        optionsLayout = findViewById(R.id.layout_options);
        cancelOrderText = (TextView) findViewById(R.id.tv_cancel_order);
        gotoPayText = (TextView) findViewById(R.id.tv_goto_pay);

    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("orderCode")) {
            orderCode = bundle.getString("orderCode");
        }
        // 步骤进度条标题
        List<String> titles = new ArrayList<>();
        // The step titles come from a constant array; setCompleteStep in showOrderDetail indexes
        // into these steps.
        Collections.addAll(titles, AppConstants.pickupStatusLabels);
        stepView.setStepTitles(titles);

        // 初始化商品清单适配器
        goodsAdapter = new QGSSubmitOrderGoodsAdapter();
        goodsAdapter.bindToRecyclerView(goodsRecyclerView);

        // 订单状态/选项处理
        takeCodeLayout.setVisibility(View.GONE);
        // Both sections stay hidden until showOrderDetail finds a paid pickup order (take code) or
        // a payable or recently paid order (options).
        optionsLayout.setVisibility(View.GONE);

        // 在stepView布局完成之后，隐藏配送信息
        stepView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The delivery section is hidden only after stepView's first layout pass, so it
                // has been laid out once while visible.
                expressLayout.setVisibility(View.GONE);
                // 取消监听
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
        backButton.setOnClickListener(this);

        callButton.setOnClickListener(this);
        callExpressButton.setOnClickListener(this);
        cancelOrderText.setOnClickListener(this);
        gotoPayText.setOnClickListener(this);
        invoiceTitleText.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.iv_call:
                // Calls are placed only when the order has loaded and the number is non-empty;
                // otherwise the tap is ignored.
                if (orderDetail != null && !TextUtils.isEmpty(orderDetail.getStorePhone())) {
                    callPhone(orderDetail.getStorePhone());
                }
                break;
            case R.id.iv_call_express:
                if (orderDetail != null && !TextUtils.isEmpty(orderDetail.getDm_mobile())) {
                    callPhone(orderDetail.getDm_mobile());
                }
                break;
            case R.id.tv_cancel_order:
                showCancelConfirm();
                break;
            case R.id.tv_goto_pay:
                gotoPay();
                break;
            case R.id.tv_invoice_title:
                // 打开编辑发票信息
                openInvoiceEdit();
                break;
            default:
                break;
        }
    }

    private void openInvoiceEdit() {
        if (orderDetail == null) return;
        TempInvoiceBean data = orderDetail.getInvoiceModel();
        // The existing invoice is passed only when one was actually opened (isOpenInvoice
        // non-zero); an absent or unopened invoice is sent as null.
        EditTempInvoiceActivity.start(getSelf(),
                1,
                2,
                orderDetail.getPayMoney(),
                (data == null || data.getIsOpenInvoice() == 0) ? null : data,
                orderDetail.getOrderCode());
    }

    private void callPhone(String phoneNum) {
        PermissionHelper.callPhone(getSelf(), phoneNum);
    }

    // 取消订单二次确认
    private void showCancelConfirm() {
        if (orderDetail == null) return;
        if (cancelDialog == null) {
            // The positive button dismisses the dialog and then starts the cancel request; the
            // negative button only dismisses it.
            cancelDialog =
                    new IphoneDialogBuilder(this)
                            .setTitleText("提示")
                            .setMessageText("您确定要取消订单吗？")
                            .setPositiveButtonText("确定", (dialog, which) -> confirmCancel(dialog, which))
                            .setNegativeButtonText("再想想看", OrderDetailActivity::dismissDialog);
        }
        cancelDialog.show();
    }

    private void confirmCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
        cancelOrder();
    }

    private static void dismissDialog(DialogInterface dialog, @SuppressWarnings("unused") int which) {
        dialog.dismiss();
    }

    private void cancelOrder() {
        if (orderDetail == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("orderCode", orderDetail.getOrderCode());
        // The cancel request always sends an empty reason.
        map.put("cancelReason", "");
        OrderApi.getInstance().refundOrder(this, map, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(), code, msg);
            }

            @Override
            public void onSuccess(@SuppressWarnings("unused") String out) {
                // 刷新数据
                loadOrderDetail();
            }
        });
    }

    private void gotoPay() {
        if (orderDetail == null) return;
        Bundle data = new Bundle();
        data.putInt("from", 1);
        data.putString("code", orderDetail.getOrderCode());
        ActivityUtils.startActivityWithBundle(this, SubmitOrderActivity.class, data);
    }


    private void loadOrderDetail() {
        // Nothing is requested without an order code, so the screen keeps its layout defaults.
        if (TextUtils.isEmpty(orderCode)) return;
        Map<String, Object> map = new HashMap<>();
        map.put("orderCode", orderCode);
        OrderApi.getInstance().getOrderDetail(this, map, new SimpleApiCallback<OrderDetailBean>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(OrderDetailActivity.this, code, msg);
            }

            @Override
            public void onSuccess(OrderDetailBean out) {
                showOrderDetail(out);
            }
        });
    }

    private void showOrderDetail(OrderDetailBean out) {
        // A null response leaves the previous display and orderDetail unchanged.
        if (out == null) return;
        this.orderDetail = out;
        // UI填充
        switch (out.getOrderType()) {
            default:
                break;
            case 1:
                // 自提订单（提货码/提货时间/门店信息）
                // 收货信息(联系人)
                receiverText.setText(String.format("%s %s", out.getContactName(), out.getContactPhone()));
                timeNameText.setText("自提时间");
                storeAddressLayout.setVisibility(View.VISIBLE);
                expressLayout.setVisibility(View.GONE);
                // The take code and its barcode are shown only for status 2 with a non-empty code.
                // If barcode creation returns null, the image keeps whatever it showed before.
                if (out.getOrderStatus() == 2 &&
                        !TextUtils.isEmpty(out.getTakeCode())) {

                    takeCodeLayout.setVisibility(View.VISIBLE);
                    takeCodeText.setText(out.getTakeCode());
                    Bitmap bitmap = BarCodeUtils.createBarCode(OrderDetailActivity.this, out.getTakeCode(),
                            DensityUtils.dp2px(187.0f),
                            DensityUtils.dp2px(50.0f),
                            false);
                    if (bitmap != null) {
                        barCodeImage.setImageBitmap(bitmap);
                    }
                } else {
                    takeCodeLayout.setVisibility(View.GONE);
                }
                break;
            case 2:
                // 快送订单
                // 收货信息(联系人、电话、地址)
                receiverText.setText(String.format("%s %s\n%s",
                        out.getContactName(),
                        out.getContactPhone(),
                        out.getAddress()));
                timeNameText.setText("送达时间");
                storeAddressLayout.setVisibility(View.GONE);
                takeCodeLayout.setVisibility(View.GONE);
                expressLayout.setVisibility(View.VISIBLE);
                // Rider text: with both name and mobile, "骑手 <name> <mobile>"; with only a mobile,
                // the mobile alone; with only a name, the name alone. If both are empty, the rider
                // row is hidden.
                String deliveryman = out.getDm_name();
                String dmmobile = out.getDm_mobile();
                String deliveryStatus = out.getTpP_OrderStatus();
                if (!TextUtils.isEmpty(deliveryman) || !TextUtils.isEmpty(dmmobile)) {
                    expressInfoLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(deliveryman)) {
                        deliveryman = dmmobile;
                    } else {
                        if (!TextUtils.isEmpty(dmmobile)) {
                            deliveryman = String.format("骑手 %s %s", deliveryman, dmmobile);
                        }
                    }
                    expressInfoText.setText(deliveryman);
                } else {
                    expressInfoLayout.setVisibility(View.GONE);
                }
                // 配送状态处理
                if (TextUtils.equals(deliveryStatus, "1")) {
                    stepView.setCompleteStep(1);
                } else if (TextUtils.equals(deliveryStatus, "2") || TextUtils.equals(deliveryStatus, "3")) {
                    stepView.setCompleteStep(2);
                } else if (TextUtils.equals(deliveryStatus, "4")) {
                    stepView.setCompleteStep(3);
                } else {
                    expressLayout.setVisibility(View.GONE);
                }
                break;
        }
        // Shared by both order types; the label set above tells whether this is the pickup time or
        // the delivery time.
        String timeShow = DateUtils.formatTimeRange(out.getConfrimReceiveTime());
        timeText.setText(timeShow);

        // 门店信息
        storeNameText.setText(String.format("甜心烘焙(%s)", out.getStoreName()));
        storeAddressText.setText(out.getStoreAddress());

        // 商品清单
        goodsList = out.getOrderGoodsList();
        goodsAdapter.setNewData(goodsList);
        realPayMoneyText.setText(String.format("¥%s", PriceFormatter.formatPrice(out.getPayMoney())));

        String coupon = "";
        // Only the first discount's coupon name is shown; no discounts, or an empty name, shows
        // "未使用优惠券".
        if (out.getDiscountList() != null && !out.getDiscountList().isEmpty()) {
            coupon = out.getDiscountList().get(0).getDiscountCouponName();
        }
        couponText.setText(String.format("%s",
                TextUtils.isEmpty(coupon) ? "未使用优惠券" : coupon));
        createTimeText.setText(DateUtils.formatDate(out.getCreateTime(), 9));
        // The order number is displayed through formatInGroups with a group size of 4 rather than
        // as the raw code.
        String showOrderCode = PriceFormatter.formatInGroups(out.getOrderCode(),
                4);
        orderNumText.setText(showOrderCode);

        // 订单状态
        orderStatusLayout.setVisibility(View.VISIBLE);
        remarkText.setText(out.getRemark());
        switch (out.getOrderStatus()) {
            case 1:
                orderStatusText.setText("待支付");
                break;
            case 2:
                orderStatusText.setText("已支付");
                break;
            case 7:
                orderStatusText.setText("已完成");
                break;
            case 8:
                orderStatusText.setText("已取消");
                break;
            case 9:
                orderStatusText.setText("交易关闭");
                break;
            default:
                orderStatusLayout.setVisibility(View.GONE);
                break;
        }
        // 支付方式
        payWayLayout.setVisibility(View.VISIBLE);
        switch (out.getPayMethod()) {
            case 1:
                payWayText.setText("微信支付");
                break;
            case 2:
                payWayText.setText("支付宝支付");
                break;
            case 3:
                payWayText.setText("会员支付");
                break;
            default:
                payWayLayout.setVisibility(View.GONE);
                break;
        }

        // 发票
        TempInvoiceBean invoice = out.getInvoiceModel();
        // 有申请发票
        if (invoice != null && invoice.getIsOpenInvoice() != 0) {
            invoiceTitleText.setText(invoice.getInvoiceTitle());

        } else {
            // Cleared explicitly so that a title from an earlier render does not remain once the
            // invoice is no longer open.
            invoiceTitleText.setText("");
        }

        // 是否满足开发票条件：不是会员支付，且待支付、已支付或已完成
        if (out.getPayMethod() != 3 && (
                out.getOrderStatus() == 1 ||
                        out.getOrderStatus() == 2 ||
                        out.getOrderStatus() == 7
        )) {
            invoiceLayout.setVisibility(View.VISIBLE);
        } else {
            // 不满足发票申请条件
            invoiceLayout.setVisibility(View.GONE);
        }


        // 订单底部选项（状态、支付时间有效性）
        if ((out.getOrderStatus() == 1) ||
                (out.getOrderStatus() == 2 &&
                        AppCommon.isWithinTenMinutes(out.getPayTime()))) {
            optionsLayout.setVisibility(View.VISIBLE);
            if (out.getOrderStatus() == 1) {
                gotoPayText.setVisibility(View.VISIBLE);
                cancelOrderText.setVisibility(View.GONE);
            } else if (out.getOrderStatus() == 2 &&
                    AppCommon.isWithinTenMinutes(out.getPayTime())) {
                gotoPayText.setVisibility(View.GONE);
                cancelOrderText.setVisibility(View.VISIBLE);
            } else {
                optionsLayout.setVisibility(View.GONE);
            }
        } else {
            optionsLayout.setVisibility(View.GONE);
        }
    }
}
