/*
 * Shows one group-buy order, looked up by an order code taken from the launching intent, and lets
 * the user cancel it or go on to pay. Each onResume fetches the detail through GroupPurchaseApi,
 * and bindOrderDetail fills the receiver, goods, payment and status views and decides which action
 * buttons appear. For statuses 2 to 4 it also fetches express traces through MallApi into a second
 * list, whose rows can open a trace screen. The loaded orderDetail is the shared state that the
 * pay and cancel paths check before doing anything. A successful cancel reloads the detail, so the
 * status and buttons refresh.
 */
package com.dorvizo.casamiel.main.ui.groupon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.iphoneDialog.IphoneDialogBuilder;
import com.dorvizo.casamiel.main.modle.bean.countrysend.ExpressBean;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponOrderDetailBean;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponOrderGoodsBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.countrysend.activity.QGSExpressTracesActivity;
import com.dorvizo.casamiel.main.ui.countrysend.adapter.QGSDetailExpressAdapter;
import com.dorvizo.casamiel.main.ui.groupon.adapter.GrouponMaterialSubmitGoodsAdapter;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;

import java.util.List;

import unnamed.GroupPurchaseApi;
import unnamed.MallApi;
import unnamed.SimpleApiCallback;

/**
 * 拼团订单详情
 */
public class GrouponMaterialOrderDetailActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView receiverText;
    private View expressLayout;
    private RecyclerView expressRecycler;

    private View goodsInfoLayout;
    private LinearLayout storeTitleLayout;
    private LinearLayout storeAddressLayout;
    private TextView storeNameText;
    private TextView storeAddressText;
    private ImageView callIcon;
    private TextView realPayMoneyText;

    private RecyclerView goodsRecycler;
    private List<GrouponOrderGoodsBean> goodsList;
    private GrouponMaterialSubmitGoodsAdapter goodsAdapter;

    private View orderInfoLayout;
    private LinearLayout freightLayout;
    private LinearLayout orderStatusLayout;
    private TextView couponText;
    private TextView freightText;
    private TextView createTimeText;
    private TextView orderNumText;
    private TextView orderStatusText;
    private LinearLayout payWayLayout;
    private TextView payWayText;
    private TextView remarkText;

    private LinearLayout invoiceLayout;
    private TextView invoiceTitleText;

    private View optionsLayout;
    private TextView cancelOrderText;
    private TextView gotoPayText;

    //数据
    private String orderCode = "";
    private QGSDetailExpressAdapter expressAdapter;
    private GrouponOrderDetailBean orderDetail;
    private IphoneDialogBuilder dialog;

    /**
     * Opens the screen without finishing the caller; see the three-argument overload.
     */
    public static void start(Context context, @NonNull String code) {
        start(context, code, false);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the back stack rather than stacking a
     * second one. The context is cast to Activity for finish and the transition, so a non-Activity
     * context throws; any exception from these steps is printed and swallowed, so the caller never
     * sees a failure. When finish is true, the caller is closed before the slide animation is
     * applied.
     */
    public static void start(Context context, @NonNull String code, boolean finish) {
        try {
            Intent intent = new Intent(context, GrouponMaterialOrderDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("code", code);
            intent.putExtras(bundle);
            context.startActivity(intent);
            if (finish) {
                ((Activity) context).finish();
            }
            ((Activity) context).overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloading on every resume refreshes the status after returning from the pay screen or the
     * trace screen. It stops early while orderCode is empty.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadOrderDetail();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_groupon_material_order_detail;
    }

    @Override
    protected void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        receiverText = (TextView) findViewById(R.id.tv_receiver);
        expressLayout = findViewById(R.id.layout_express);
        expressRecycler = (RecyclerView) findViewById(R.id.mRecycleView_express);

        goodsInfoLayout = findViewById(R.id.layout_goodsinfo);
        storeTitleLayout = (LinearLayout) findViewById(R.id.ll_store_title);
        storeAddressLayout = (LinearLayout) findViewById(R.id.ll_store_address);
        storeNameText = (TextView) findViewById(R.id.tv_store_name);
        storeAddressText = (TextView) findViewById(R.id.tv_store_address);
        callIcon = (ImageView) findViewById(R.id.iv_call);
        realPayMoneyText = (TextView) findViewById(R.id.tv_real_pay_money);

        goodsRecycler = (RecyclerView) findViewById(R.id.mRecycleView);
        LinearLayoutManager manager = new LinearLayoutManager(getSelf());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        goodsRecycler.setLayoutManager(manager);
        goodsRecycler.setNestedScrollingEnabled(false);
        goodsRecycler.setFocusableInTouchMode(false);
        goodsRecycler.requestFocus();

        orderInfoLayout = findViewById(R.id.layout_orderinfo);
        freightLayout = (LinearLayout) findViewById(R.id.ll_freight);
        orderStatusLayout = (LinearLayout) findViewById(R.id.ll_order_status);
        payWayLayout = (LinearLayout) findViewById(R.id.ll_payway);
        couponText = (TextView) findViewById(R.id.tv_coupon);
        freightText = (TextView) findViewById(R.id.tv_freight);
        createTimeText = (TextView) findViewById(R.id.tv_create_time);
        orderNumText = (TextView) findViewById(R.id.tv_order_num);
        orderStatusText = (TextView) findViewById(R.id.tv_order_status);
        payWayText = (TextView) findViewById(R.id.tv_payway);
        remarkText = (TextView) findViewById(R.id.tv_remark);

        invoiceLayout = (LinearLayout) findViewById(R.id.ll_invoice);
        invoiceTitleText = (TextView) findViewById(R.id.tv_invoice_title);

        optionsLayout = findViewById(R.id.layout_options);
        cancelOrderText = (TextView) findViewById(R.id.tv_cancel_order);
        gotoPayText = (TextView) findViewById(R.id.tv_goto_pay);

        // The express list gets the same non-nested, non-focusable setup as the goods list above.
        expressRecycler.setLayoutManager(new LinearLayoutManager(getSelf()));
        expressRecycler.setNestedScrollingEnabled(false);
        expressRecycler.setFocusableInTouchMode(false);
        expressRecycler.requestFocus();

        // The express adapter is created here rather than in initData because initListener
        // attaches its child-click listener.
        expressAdapter = new QGSDetailExpressAdapter();
        expressAdapter.bindToRecyclerView(expressRecycler);

        // The store title and freight rows are hidden here, and nothing later in this class shows
        // them again.
        storeTitleLayout.setVisibility(View.GONE);
        freightLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // orderCode keeps its "" default when the extra is missing, and loadOrderDetail and
        // loadExpressTraces then make no request.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("code")) {
            orderCode = bundle.getString("code");
        }
        // The options bar stays hidden until bindOrderDetail knows whether any button applies.
        optionsLayout.setVisibility(View.GONE);
        goodsAdapter = new GrouponMaterialSubmitGoodsAdapter();
        goodsAdapter.bindToRecyclerView(goodsRecycler);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        cancelOrderText.setOnClickListener(this);
        gotoPayText.setOnClickListener(this);
        invoiceTitleText.setOnClickListener(this);

        // Row child clicks are routed by view id in onExpressChildClick.
        expressAdapter.setOnItemChildClickListener((adapter, view, position) ->
                onExpressChildClick(adapter, view, position));
    }

    /**
     * Only the trace link is handled; clicks on other child views fall through and do nothing.
     */
    private void onExpressChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.tv_express_traces:
                // The row position is passed along with the bean so the trace screen receives
                // both.
                openExpressTraces(position, (ExpressBean) expressAdapter.getItem(position));
                break;
        }
    }

    /**
     * 打开物流详情
     */
    private void openExpressTraces(int position, ExpressBean express) {
        // A null item, for example from a position the adapter no longer holds, is ignored.
        if (express == null) {
            return;
        }
        QGSExpressTracesActivity.start(getSelf(), position, express);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.tv_cancel_order:
                showCancelDialog();
                break;
            case R.id.tv_goto_pay:
                gotoPay();
                break;
            case R.id.tv_invoice_title:
                openInvoiceEdit();
                break;
        }
    }

    private void openInvoiceEdit() {
        if (orderDetail == null) {
            return;
        }
    }

    /**
     * 弹出取消订单确认框，确定后取消订单
     */
    private void showCancelDialog() {
        // Nothing happens until a detail has loaded, because cancelOrder needs the order code from
        // it.
        if (orderDetail == null) {
            return;
        }
        // The dialog is built once and reused on later taps. The lambda parameter named dialog
        // shadows the field and is the interface passed to the button callbacks.
        if (dialog == null) {
            dialog = new IphoneDialogBuilder(getSelf())
                    .setTitleText("提示")
                    .setMessageText("您确定要取消订单吗？")
                    .setPositiveButtonText("确定", (dialog, which) -> {
                        onConfirmCancel(dialog, which);
                    })
                    .setNegativeButtonText("再想想看", (dialog, which) -> {
                        dismissDialog(dialog, which);
                    });
        }
        dialog.show();
    }

    /**
     * Dismisses first so the dialog is closed before the request starts.
     */
    private void onConfirmCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
        cancelOrder();
    }

    /**
     * 关闭弹窗
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {
        if (orderDetail == null) {
            return;
        }
        // Uses the code from the loaded detail rather than orderCode from the intent.
        GroupPurchaseApi.getInstance().cancelOrder(getSelf(),
                orderDetail.getOrderCode(),
                new SimpleApiCallback<String>() {
                    @Override
                    public void onError(int code, String message) {
                        AppUtils.handleErrorCode(getSelf(), code, message);
                    }

                    @Override
                    public void onSuccess(String result) {
                        AppUtils.showToast(getSelf(), "取消订单成功");
                        // Reloading afterwards re-runs bindOrderDetail, so the status text and
                        // buttons follow the server's new state.
                        loadOrderDetail();
                    }
                });
    }

    /**
     * 去支付
     */
    private void gotoPay() {
        if (orderDetail == null) {
            return;
        }
        // Hands the whole loaded detail to the submit screen, together with the mode value 3 and a
        // null second argument.
        GrouponMaterialSubmitOrderActivity.start(getSelf(), 3, null, orderDetail);
    }

    /**
     * 从网络加载订单详情
     */
    private void loadOrderDetail() {
        if (TextUtils.isEmpty(orderCode)) {
            return;
        }
        // Errors go to the shared handler and leave the views as last bound; only a success
        // rebinds.
        GroupPurchaseApi.getInstance().getOrderDetail(getSelf(), orderCode, new SimpleApiCallback<GrouponOrderDetailBean>() {
            @Override
            public void onError(int code, String message) {
                AppUtils.handleErrorCode(getSelf(), code, message);
            }

            @Override
            public void onSuccess(GrouponOrderDetailBean detail) {
                bindOrderDetail(detail);
            }
        });
    }

    /**
     * 绑定订单详情
     */
    private void bindOrderDetail(GrouponOrderDetailBean detail) {
        // A null result leaves the previous detail and views untouched.
        if (detail == null) {
            return;
        }

        // The order-level group name and both prices are copied onto every goods bean, so each
        // item the goods adapter receives carries them.
        if (detail.getOrderGoodsList() != null) {
            for (GrouponOrderGoodsBean orderGoodsBean : detail.getOrderGoodsList()) {
                orderGoodsBean.setActiveName(detail.getGrouponName());
                orderGoodsBean.setOriginalPrice(detail.getOriginalPrice());
                orderGoodsBean.setGrouponPrice(detail.getGrouponPrice());
            }
        }

        // orderDetail is set before any view is filled, so the pay and cancel guards pass as soon
        // as a detail has arrived.
        orderDetail = detail;
        String fullAddress = orderDetail.getFullAddress();
        if (!TextUtils.isEmpty(fullAddress)) {
            // When the returned index lies inside the string, everything up to and including that
            // position is dropped. For example, with index 10, the text from position 11 on is
            // kept. A negative or out-of-range index leaves the address whole.
            int index = PriceFormatter.indexOfNth(fullAddress, " ", 3);
            if (index >= 0 && index < fullAddress.length()) {
                fullAddress = fullAddress.substring(index + 1);
            }
        }
        // Builds two lines: the name and phone, then the trimmed address.
        receiverText.setText(String.format("%s %s\n%s",
                orderDetail.getContactName(),
                orderDetail.getContactPhone(),
                fullAddress));
        // goodsList refers to the same list given to the adapter.
        goodsList = orderDetail.getOrderGoodsList();
        goodsAdapter.setNewData(goodsList);
        realPayMoneyText.setText(String.format("¥%s", PriceFormatter.formatPrice(orderDetail.getPayMoney())));

        // Statuses 2, 3 and 4 (awaiting shipment, shipped, completed, per the labels below)
        // request traces. Other statuses make no request, so the express section keeps whatever
        // visibility it already had.
        switch (orderDetail.getOrderStatus()) {
            case 2:
            case 3:
            case 4:
                loadExpressTraces();
                break;
        }

        String discountText = "";
        // Only a positive discount is shown as money. Zero or a negative value gives the empty
        // string, which selects the "no coupon used" text.
        if (orderDetail.getDiscountMoney() > 0d) {
            discountText = String.format("¥%s", PriceFormatter.formatPrice(orderDetail.getDiscountMoney()));
        }
        couponText.setText(String.format("%s", TextUtils.isEmpty(discountText) ? "未使用优惠券" : discountText));

        createTimeText.setText(DateUtils.formatDate(orderDetail.getCreateTime(), 9));
        orderNumText.setText(PriceFormatter.formatInGroups(orderDetail.getOrderCode(), 4));

        // The pay-way row is made visible first so that a known method shows it again after an
        // earlier bind hid it. Only codes 1 to 3 keep it; any other code hides it.
        payWayLayout.setVisibility(View.VISIBLE);
        switch (orderDetail.getPayMethod()) {
            case 1: //微信支付
                payWayText.setText("微信支付");
                break;
            case 2: //支付宝支付
                payWayText.setText("支付宝支付");
                break;
            case 3: //会员卡支付
                payWayText.setText("会员卡支付");
                break;
            default:
                payWayLayout.setVisibility(View.GONE);
                break;
        }

        invoiceLayout.setVisibility(View.GONE);

        // These resets matter because bindOrderDetail runs on every resume. Without them, a button
        // shown for an earlier status could stay visible after the status changes.
        optionsLayout.setVisibility(View.VISIBLE);
        orderStatusLayout.setVisibility(View.VISIBLE);

        gotoPayText.setVisibility(View.GONE);
        cancelOrderText.setVisibility(View.GONE);
        remarkText.setText(TextUtils.isEmpty(orderDetail.getRemark()) ? "无" : orderDetail.getRemark());

        // Only status 0 shows pay, and only statuses 1 and 2 show cancel. Statuses 3 to 7 keep
        // both hidden from the reset above, and an unknown status also hides the status row.
        switch (orderDetail.getOrderStatus()) {
            case 0:
                orderStatusText.setText("待支付");
                gotoPayText.setVisibility(View.VISIBLE);
                cancelOrderText.setVisibility(View.GONE);
                break;
            case 1:
                orderStatusText.setText("待成团");
                gotoPayText.setVisibility(View.GONE);
                cancelOrderText.setVisibility(View.VISIBLE);
                break;
            case 2:
                orderStatusText.setText("待发货");
                gotoPayText.setVisibility(View.GONE);
                cancelOrderText.setVisibility(View.VISIBLE);
                break;
            case 3:
                orderStatusText.setText("已发货");
                break;
            case 4:
                orderStatusText.setText("已完成");
                break;
            case 5:
            case 6:
                orderStatusText.setText("拼团失败");
                break;
            case 7:
                orderStatusText.setText("已退款");
                break;
            default:
                orderStatusLayout.setVisibility(View.GONE);
                gotoPayText.setVisibility(View.GONE);
                cancelOrderText.setVisibility(View.GONE);
                break;
        }
        // isShown is false when the view or any ancestor is not visible, which is why the options
        // bar was made visible above before this check. For example, status 1 shows cancel, so the
        // bar stays; status 4 shows neither button, so the bar is hidden.
        if (gotoPayText.isShown() || cancelOrderText.isShown()) {
            optionsLayout.setVisibility(View.VISIBLE);
        } else {
            optionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取物流详情
     */
    private void loadExpressTraces() {
        if (TextUtils.isEmpty(orderCode)) {
            return;
        }
        // Traces are looked up by the intent's orderCode. Errors are ignored, leaving the express
        // section as it was.
        MallApi.getInstance().getExpressTraces(getSelf(), orderCode, new SimpleApiCallback<List<ExpressBean>>() {
            @Override
            public void onSuccess(List<ExpressBean> expresses) {
                bindExpress(expresses);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    /**
     * 绑定物流信息
     */
    private void bindExpress(List<ExpressBean> expresses) {
        // A null or empty list hides the whole express section instead of showing an empty list.
        if (expresses != null && expresses.size() > 0) {
            expressLayout.setVisibility(View.VISIBLE);
            expressAdapter.setNewData(expresses);
        } else {
            expressLayout.setVisibility(View.GONE);
        }
    }

}
