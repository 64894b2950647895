/*
 * Shows one order fetched by its code and offers the actions its state allows. initData reads the
 * order code, and loadOrderDetail runs on every onResume, so the page is fetched again after
 * returning from the payment, invoice or tracking screens. It is also fetched again after a cancel
 * or confirm request succeeds. bindOrder stores the fetched bean in orderDetail, which each action
 * method checks for null before acting. It fills the receiver, goods, price, status, payment and
 * invoice rows and chooses the action buttons. For status 2 or 7 it also calls loadExpress, whose
 * parcel rows open QGSExpressTracesActivity.
 */
package com.dorvizo.casamiel.main.ui.countrysend.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.iphoneDialog.IphoneDialogBuilder;
import com.dorvizo.casamiel.main.modle.bean.countrysend.DiscountCouponBean;
import com.dorvizo.casamiel.main.modle.bean.countrysend.ExpressBean;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSOrderDetailBean;
import com.dorvizo.casamiel.main.modle.bean.my.invoice.TempInvoiceBean;
import com.dorvizo.casamiel.main.modle.bean.order.OrderGoodsBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.countrysend.adapter.QGSDetailExpressAdapter;
import com.dorvizo.casamiel.main.ui.countrysend.adapter.QGSSubmitOrderGoodsAdapter;
import com.dorvizo.casamiel.main.ui.my.activity.EditTempInvoiceActivity;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.MallApi;
import unnamed.SimpleApiCallback;

public class QGSOrderDetailActivity extends BaseActivity {

    /**
     * Empty until initData copies the extra; loadOrderDetail and loadExpress send no request while
     * it is empty.
     */
    private String orderCode = "";
    /**
     * Last order returned by the server; null until the first fetch succeeds, and the invoice,
     * cancel, pay and confirm handlers return early while it is null.
     */
    private QGSOrderDetailBean orderDetail;

    /*<********************************************************** View **********************************************************>*/
    private ImageButton backButton;
    private View expressLayout;
    private RecyclerView expressRecycler;
    private QGSDetailExpressAdapter expressAdapter;

    private TextView receiverView;

    private View goodsInfoLayout;
    private LinearLayout storeTitleLayout;
    private LinearLayout storeAddressLayout;
    private TextView storeNameView;
    private TextView storeAddressView;
    private ImageView callView;
    private TextView realPayView;

    private RecyclerView goodsRecycler;
    private QGSSubmitOrderGoodsAdapter goodsAdapter;
    /**
     * Goods of the latest bound order, the same list handed to goodsAdapter.
     */
    private List<OrderGoodsBean> goodsList;

    private View orderInfoLayout;
    private LinearLayout freightLayout;
    private LinearLayout orderStatusLayout;
    private LinearLayout payWayLayout;

    private TextView couponView;
    private TextView freightView;
    private TextView createTimeView;

    private TextView orderNumView;
    private TextView orderStatusView;
    private TextView payWayView;
    private TextView remarkView;
    private LinearLayout invoiceLayout;
    private TextView invoiceTitleView;
    private View optionsLayout;
    private TextView cancelOrderButton;
    private TextView gotoPayButton;
    private TextView applyAfterSaleButton;
    private TextView confirmSendButton;

    /**
     * Built on the first cancel tap and reused after that.
     */
    private IphoneDialogBuilder cancelDialog;
    private IphoneDialogBuilder placeholderDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qgs_order_detail;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, the first one included; if orderCode is still empty at that point,
        // no request is sent.
        loadOrderDetail();
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        receiverView = findViewById(R.id.tv_receiver);

        expressLayout = findViewById(R.id.layout_express);
        expressRecycler = findViewById(R.id.mRecycleView_express);
        goodsInfoLayout = findViewById(R.id.layout_goodsinfo);
        storeTitleLayout = findViewById(R.id.ll_store_title);
        storeAddressLayout = findViewById(R.id.ll_store_address);
        storeNameView = findViewById(R.id.tv_store_name);
        storeAddressView = findViewById(R.id.tv_store_address);
        callView = findViewById(R.id.iv_call);
        realPayView = findViewById(R.id.tv_real_pay_money);

        goodsRecycler = findViewById(R.id.mRecycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getSelf());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        goodsRecycler.setLayoutManager(layoutManager);
        // Nested scrolling is disabled so this list does not scroll on its own inside the page.
        goodsRecycler.setNestedScrollingEnabled(false);
        goodsRecycler.setFocusableInTouchMode(false);
        goodsRecycler.requestFocus();

        orderInfoLayout = findViewById(R.id.layout_orderinfo);
        freightLayout = findViewById(R.id.ll_freight);
        orderStatusLayout = findViewById(R.id.ll_order_status);
        payWayLayout = findViewById(R.id.ll_payway);

        couponView = findViewById(R.id.tv_coupon);
        freightView = findViewById(R.id.tv_freight);
        createTimeView = findViewById(R.id.tv_create_time);

        orderNumView = findViewById(R.id.tv_order_num);
        orderStatusView = findViewById(R.id.tv_order_status);
        payWayView = findViewById(R.id.tv_payway);
        remarkView = findViewById(R.id.tv_remark);
        invoiceLayout = findViewById(R.id.ll_invoice);
        invoiceTitleView = findViewById(R.id.tv_invoice_title);
        optionsLayout = findViewById(R.id.layout_options);
        cancelOrderButton = findViewById(R.id.tv_cancel_order);
        gotoPayButton = findViewById(R.id.tv_goto_pay);
        applyAfterSaleButton = findViewById(R.id.tv_apply_after_sale);
        confirmSendButton = (TextView)findViewById(R.id.tv_confirm_send);

        // 快递信息adapter
        expressRecycler.setLayoutManager(new LinearLayoutManager(getSelf()));
        expressRecycler.setNestedScrollingEnabled(false);
        expressRecycler.setFocusableInTouchMode(false);
        expressRecycler.requestFocus();
        expressAdapter = new QGSDetailExpressAdapter();
        expressAdapter.bindToRecyclerView(expressRecycler);

        // Neither row is touched again in bindOrder: the store header stays hidden and the freight
        // row stays shown.
        storeTitleLayout.setVisibility(View.GONE);
        freightLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("orderCode")) {
                orderCode = bundle.getString("orderCode");
            }
        }

        // The action bar stays hidden until bindOrder decides which buttons apply.
        optionsLayout.setVisibility(View.GONE);
        // The goods adapter is created here rather than in initView; bindOrder calls setNewData on
        // it, so a bind must not happen before this line.
        goodsAdapter = new QGSSubmitOrderGoodsAdapter();
        goodsAdapter.bindToRecyclerView(goodsRecycler);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        cancelOrderButton.setOnClickListener(this);
        gotoPayButton.setOnClickListener(this);
        applyAfterSaleButton.setOnClickListener(this);
        confirmSendButton.setOnClickListener(this);
        invoiceTitleView.setOnClickListener(this);
        // Child clicks inside a parcel row go to onExpressTraceClick along with the row position.
        expressAdapter.setOnItemChildClickListener((adapter, view, position) -> onExpressTraceClick(adapter, view, position));
    }

    private void onExpressTraceClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.tv_express_traces) {
            // The adapter position doubles as the parcel index, so the first row opens a tracking
            // screen labelled 包裹1.
            openExpressTraces(position, (ExpressBean)expressAdapter.getItem(position));
        }
    }

    private void openExpressTraces(int index, ExpressBean express) {
        if (express == null) {
            return;
        }
        QGSExpressTracesActivity.start(getSelf(), index, express);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.tv_invoice_title:
                openInvoiceEdit();
                break;
            case R.id.tv_cancel_order:
                showCancelDialog();
                break;
            case R.id.tv_goto_pay:
                gotoPay();
                break;
            case R.id.tv_confirm_send:
                confirmReceipt();
                break;
            default:
                break;
        }
    }

    private void openInvoiceEdit() {
        if (orderDetail == null) {
            return;
        }
        TempInvoiceBean invoice = orderDetail.getInvoiceModel();
        // The stored invoice is passed only when it is marked open (isOpenInvoice not 0);
        // otherwise null is passed, so the editor gets no existing invoice.
        EditTempInvoiceActivity.start(getSelf(), 1, 1, orderDetail.getPayMoney(), (invoice == null || invoice.getIsOpenInvoice() == 0)?null:invoice, orderDetail.getOrderCode());
    }

    private void confirmReceipt() {
        if (orderDetail == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // This request uses the key "ordercode", while cancelOrder sends "orderCode"; each key
        // must match what its endpoint reads.
        params.put("ordercode", orderDetail.getOrderCode());

        MallApi.getInstance().confirmOrderArrival(getSelf(), params, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String error) {
                AppUtils.handleErrorCode(getSelf(), code, error);
            }

            @Override
            public void onSuccess(String bean) {
                // Fetching again lets the status row and buttons follow the server's new state for
                // the order.
                AppUtils.showToast(getSelf(), "订单已完成");
                loadOrderDetail();
            }
        });
    }

    private void showCancelDialog() {
        if (orderDetail == null) {
            return;
        }
        // Created once and then reused, so later taps show the same dialog and its two handlers.
        if (cancelDialog == null) {
            cancelDialog = new IphoneDialogBuilder(getSelf()).setTitleText("提示").setMessageText("您确定要取消订单吗？")
                    .setPositiveButtonText("确定", (dialog, which) -> onCancelConfirm(dialog, which))
                    .setNegativeButtonText("再想想看", (dialog, which) -> dismissDialog(dialog, which));
        }
        cancelDialog.show();
    }

    private void onCancelConfirm(DialogInterface dialog, int which) {
        // The dialog is dismissed first, so it is already gone while the cancel request runs.
        dialog.dismiss();
        cancelOrder();
    }

    /**
     * Static because it touches nothing but the dialog it is given.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void cancelOrder() {
        if (orderDetail == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("orderCode", orderDetail.getOrderCode());

        MallApi.getInstance().cancelOrder(getSelf(), params, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String error) {
                AppUtils.handleErrorCode(getSelf(), code, error);
            }

            @Override
            public void onSuccess(String bean) {
                // No toast here; the refreshed status row is the only sign that the cancel went
                // through.
                loadOrderDetail();
            }
        });
    }

    private void gotoPay() {
        if (orderDetail == null) {
            return;
        }
        // Hands the already loaded order to QGSSubmitOrderActivity with a mode argument of 2 and a
        // null second argument; the onResume fetch refreshes this page afterwards.
        QGSSubmitOrderActivity.launch(getSelf(), 2, null, orderDetail);
    }

    private void loadOrderDetail() {
        if (TextUtils.isEmpty(orderCode)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("ordercode", orderCode);

        MallApi.getInstance().getOrderBase(getSelf(), params, new SimpleApiCallback<QGSOrderDetailBean>() {
            @Override
            public void onError(int code, String error) {
                AppUtils.handleErrorCode(getSelf(), code, error);
            }

            @Override
            public void onSuccess(QGSOrderDetailBean bean) {
                // bindOrder ignores a null bean, so a success with no body leaves the page and
                // orderDetail as they were.
                bindOrder(bean);
            }
        });
    }

    private void bindOrder(QGSOrderDetailBean bean) {
        if (bean == null) {
            return;
        }

        this.orderDetail = bean;

        String address = bean.getAddress();
        String addr = bean.getAddress();
        if (!TextUtils.isEmpty(address)) {
            // When indexOfNth gives a position inside the string, only the text after that
            // position is shown; an out-of-range result keeps the full address.
            int idx = PriceFormatter.indexOfNth(address, " ", 3);
            if (idx >= 0 && idx < address.length()) {
                address = address.substring(idx+1);
            }
        } else {
            address = addr;
        }
        // Two lines: name and phone first, then the trimmed address.
        receiverView.setText(String.format("%s %s\n%s", bean.getContactName(), bean.getContactPhone(), address));

        goodsList = bean.getOrderGoodsList();
        goodsAdapter.setNewData(goodsList);

        realPayView.setText(String.format("¥%s", PriceFormatter.formatPrice(bean.getPayMoney())));

        // Parcels are fetched only for status 2 or 7; any other status leaves the parcel section
        // as it was, because only bindExpress sets its visibility.
        if (bean.getOrderStatus() == 2 || bean.getOrderStatus() == 7) {
            loadExpress();
        }

        String coupon = "";
        // Only the first discount entry is named; a null or empty list shows 未使用优惠券.
        if (bean.getDiscountList() != null && !bean.getDiscountList().isEmpty()) {
            coupon = ((DiscountCouponBean)bean.getDiscountList().get(0)).getDiscountCouponName();
        }
        couponView.setText(String.format("%s", TextUtils.isEmpty(coupon)?"未使用优惠券":coupon));
        // Zero or negative freight shows 包邮; otherwise the double is printed as is, so 8.0 becomes
        // ¥8.0.
        freightView.setText(bean.getFreightMoney() <= 0.0?"包邮":String.format("¥%s", bean.getFreightMoney()));
        createTimeView.setText(DateUtils.formatDate(bean.getCreateTime(), 9));

        // 订单状态
        orderNumView.setText(PriceFormatter.formatInGroups(bean.getOrderCode(), 4));

        // The row is shown first and hidden only by the default branch, so status 6 or any other
        // code not listed below hides it.
        orderStatusLayout.setVisibility(View.VISIBLE);
        remarkView.setText(TextUtils.isEmpty(bean.getRemark())?"无":bean.getRemark());
        switch (bean.getOrderStatus()) {

            case 1: // 待支付
                orderStatusView.setText("待支付");
                break;
            case 2: // 已支付
                orderStatusView.setText("已支付");
                break;
            case 3: // 退款中
                orderStatusView.setText("退款中");
                break;
            case 4: // 退款成功
                orderStatusView.setText("退款成功");
                break;
            case 5: // 申请取消
                orderStatusView.setText("申请取消");
                break;
            case 7: // 已完成
                orderStatusView.setText("已完成");
                break;
            case 8: // 已取消
                orderStatusView.setText("已取消");
                break;
            case 9: // 交易关闭
                orderStatusView.setText("交易关闭");
                break;
            default:
                orderStatusLayout.setVisibility(View.GONE);
                break;
        }

        // 支付信息
        payWayLayout.setVisibility(View.VISIBLE);
        // Methods 1 to 3 show a label; any other value hides the payment row.
        switch (bean.getPayMethod()) {
            case 1: // 微信支付
                payWayView.setText("微信支付");
                break;
            case 2: // 支付宝支付
                payWayView.setText("支付宝支付");
                break;
            case 3: // 会员支付
                payWayView.setText("会员支付");
                break;
            default:
                payWayLayout.setVisibility(View.GONE);
                break;
        }

        TempInvoiceBean invoice = bean.getInvoiceModel();
        // A missing invoice, or one with isOpenInvoice 0, clears the title so a previous order's
        // title is not left behind.
        if (invoice != null && invoice.getIsOpenInvoice() != 0) {
            invoiceTitleView.setText(invoice.getInvoiceTitle());
        } else {
            invoiceTitleView.setText("");
        }

        // Example: a paid order (status 2) paid with method 1 shows the invoice row; the same
        // order paid with method 3 hides it.
        if (bean.getPayMethod() != 3 && (bean.getOrderStatus() == 1 || bean.getOrderStatus() == 2 || bean.getOrderStatus() == 7)) {
            invoiceLayout.setVisibility(View.VISIBLE);
        } else {
            invoiceLayout.setVisibility(View.GONE);
        }

        // The bar must be visible before the checks below, because isShown also needs every
        // ancestor to be visible; with the bar GONE all four checks would read false.
        optionsLayout.setVisibility(View.VISIBLE);
        applyAfterSaleButton.setVisibility(View.GONE);

        // 根据订单状态显示操作按钮
        if (bean.getOrderStatus() == 1) {
            gotoPayButton.setVisibility(View.VISIBLE);
            cancelOrderButton.setVisibility(View.GONE);
            confirmSendButton.setVisibility(View.GONE);
        } else if (bean.getOrderStatus() == 2) {
            gotoPayButton.setVisibility(View.GONE);
            // Status 2 follows expressStatus: 1 shows cancel only, 2 shows cancel and confirm, 3
            // shows confirm only; any other value leaves both buttons as an earlier bind set them.
            switch (bean.getExpressStatus()) {
                case 1:
                    cancelOrderButton.setVisibility(View.VISIBLE);
                    confirmSendButton.setVisibility(View.GONE);
                    break;
                case 2:
                    cancelOrderButton.setVisibility(View.VISIBLE);
                    confirmSendButton.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    cancelOrderButton.setVisibility(View.GONE);
                    confirmSendButton.setVisibility(View.VISIBLE);
                    break;

            }
        } else if (bean.getOrderStatus() == 7) {
            gotoPayButton.setVisibility(View.GONE);
            cancelOrderButton.setVisibility(View.GONE);
            confirmSendButton.setVisibility(View.GONE);
        } else {
            gotoPayButton.setVisibility(View.GONE);
            applyAfterSaleButton.setVisibility(View.GONE);
            cancelOrderButton.setVisibility(View.GONE);
            confirmSendButton.setVisibility(View.GONE);
        }
        // When none of the four buttons ends up visible, the whole action bar is hidden.
        if (!gotoPayButton.isShown() && !applyAfterSaleButton.isShown() && !cancelOrderButton.isShown() && !confirmSendButton.isShown()) {
            optionsLayout.setVisibility(View.GONE);
        } else {
            optionsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载快递信息
     **/
    private void loadExpress() {
        if (TextUtils.isEmpty(orderCode)) {
            return;
        }
        // onError is empty, so a failed fetch leaves the parcel section unchanged.
        MallApi.getInstance().getExpressTraces(getSelf(), orderCode, new SimpleApiCallback<List<ExpressBean>>() {
            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onSuccess(List<ExpressBean> list) {
                bindExpress(list);
            }
        });
    }

    private void bindExpress(List<ExpressBean> list) {
        // A null or empty list hides the parcel section; otherwise the list replaces the adapter's
        // current rows.
        if (list != null && list.size() > 0) {
            expressLayout.setVisibility(View.VISIBLE);
            expressAdapter.setNewData(list);
        } else {
            expressLayout.setVisibility(View.GONE);
        }
    }

}
