/*
 * Runs the checkout screen for QGS orders. It either builds a new order from cart or buy-now
 * goods, or pays an existing order passed in from an order detail. Goods, address, coupon and
 * payment choices live in fields, and each change ends in refreshPayAmount; in new-order mode that
 * asks the server for a preview and falls back to a local total of goods plus freight minus
 * discount. Address, coupon, invoice, freight-rule, login and WeChat results arrive as EventBus
 * events, while Alipay results come back through a Handler. Paying calls createOrder or payOrder,
 * and both share one callback that starts the chosen payment channel.
 */
package com.dorvizo.casamiel.main.ui.countrysend.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.dialog.PayMethodPopDialog;
import com.dorvizo.casamiel.main.modle.bean.countrysend.DiscountCouponBean;
import com.dorvizo.casamiel.main.modle.bean.countrysend.OrderPreviewBean;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSFreightRuleBean;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSOrderDetailBean;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSSubmitGoodsBean;
import com.dorvizo.casamiel.main.modle.bean.my.AddressBean;
import com.dorvizo.casamiel.main.modle.bean.my.CardInfoBean;
import com.dorvizo.casamiel.main.modle.bean.my.CouponBean;
import com.dorvizo.casamiel.main.modle.bean.my.GiftCouponBean;
import com.dorvizo.casamiel.main.modle.bean.my.PayWayBean;
import com.dorvizo.casamiel.main.modle.bean.my.invoice.TempInvoiceBean;
import com.dorvizo.casamiel.main.modle.bean.order.OrderGoodsBean;
import com.dorvizo.casamiel.main.modle.bean.pay.AliPayResult;
import com.dorvizo.casamiel.main.modle.bean.pay.QGSPaymentResultBean;
import com.dorvizo.casamiel.main.modle.event.CouponMessageEvent;
import com.dorvizo.casamiel.main.modle.event.GiftCouponMessageEvent;
import com.dorvizo.casamiel.main.modle.event.LoginEvent;
import com.dorvizo.casamiel.main.modle.event.QGSFreightRuleEvent;
import com.dorvizo.casamiel.main.modle.event.TempInvoiceEvent;
import com.dorvizo.casamiel.main.modle.event.WXPayEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.countrysend.adapter.QGSSubmitOrderGoodsAdapter;
import com.dorvizo.casamiel.main.ui.my.activity.AddressManageActivity;
import com.dorvizo.casamiel.main.ui.my.activity.EditTempInvoiceActivity;
import com.dorvizo.casamiel.main.ui.store.activity.SelectGiftingCouponActivity;
import com.dorvizo.casamiel.main.ui.store.activity.SelectMyCouponActivity;
import com.dorvizo.casamiel.main.ui.store.adapter.PayWayAdapter2;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.dorvizo.casamiel.utils.PaymentHelper;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.widget.MyClearEditText;
import com.dorvizo.casamiel.widget.MyListView;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import razerdp.basepopup.BasePopupWindow;

import unnamed.MallApi;
import unnamed.SimpleApiCallback;

/**
 * 订单提交页面
 */
public class QGSSubmitOrderActivity extends BaseActivity {

    private ImageButton ibBack;

    /**
     * The consignee area has two states that setAddressMode switches between: rlAddConsignee
     * invites adding an address, and tvConsignee shows the chosen one.
     */
    private NestedScrollView scrollView;
    private RelativeLayout rlAddConsignee;
    private TextView tvConsignee;
    private LinearLayout llEditConsignee;
    private TextView tvPickStore;
    private MyClearEditText etPickerName;
    private MyClearEditText etPickerPhone;
    private RecyclerView recyclerView;

    private TextView tvTotalMoney;

    private QGSSubmitOrderGoodsAdapter goodsAdapter;
    /**
     * The goods shown and submitted. The adapter is built over this list in initView, and
     * buildGoodsList and computeGoodsTotal both read it.
     */
    private ArrayList<OrderGoodsBean> orderGoods;

    private RelativeLayout rlCoupon;
    private RelativeLayout rlGiftCoupon;
    private RelativeLayout rlFreight;
    private TextView tvCoupon;
    private TextView tvGiftCoupon;
    private TextView tvFreight;
    private LinearLayout llRemark;
    private EditText etRemark;
    private MyListView lvPayWay;
    private View layoutInvoice;
    private TextView tvInvoice;
    private TextView tvRealPay;
    private Button btnPay;

    private PayWayAdapter2 payWayAdapter;
    private List<PayWayBean> payWays;

    private PayMethodPopDialog payMethodDialog;

    /**
     * payIcons, payNames and payTypes are parallel arrays read with the same index in initData, so
     * they must keep the same length and order. Type 3 is the member card, 1 is WeChat and 2 is
     * Alipay, matching the payMethod strings handled in paymentCallback.
     */
    private int[] payIcons = {
            R.drawable.icon_pay_mek,
            R.drawable.icon_pay_wx,
            R.drawable.icon_pay_zfb
    };

    private String[] payNames = {
            "蜜儿卡支付",
            "微信支付",
            "支付宝支付"
    };

    private int[] payTypes = {3, 1, 2};

    /**
     * Last response from createOrder or payOrder. It is only read inside paymentCallback.
     */
    private QGSPaymentResultBean paymentResult;
    /**
     * Set only by onAddressEvent. submitOrder refuses a new order while this is null and takes the
     * phone and consigneeId from it.
     */
    private AddressBean address;
    /**
     * coupon and giftCoupon are kept mutually exclusive by the open*Select guards and by the two
     * coupon event handlers, so at most one discount is applied.
     */
    private CouponBean coupon;
    private GiftCouponBean giftCoupon;
    private TempInvoiceBean tempInvoice;
    /**
     * Currently selected payment type from payTypes. It starts as the first entry's type, 3, and
     * decides invoice visibility, the confirm dialog and the card number sent.
     */
    private int payType;
    private Handler activityHandler;

    /**
     * Arguments for setAddressMode. Passing displayMode (1) shows the consignee text, and any
     * other value, such as editMode (0), shows the add-consignee row.
     */
    private int editMode = 0;
    private int displayMode = 1;

    /**
     * Puts the source type under "from". It puts the order detail, or the goods list for the other
     * sources, under "data". A null payload is left out, so initData's containsKey checks skip it.
     */
    public static void launch(Context from, int type, ArrayList<OrderGoodsBean> data, QGSOrderDetailBean orderDetailBean){
        Bundle bundle = new Bundle();
        bundle.putInt("from", type);

        if (type == FROM_ORDER_DETAIL) {
            if (orderDetailBean != null) {
                bundle.putSerializable("data", orderDetailBean);
            }
        }else {
            if (data != null) {
                bundle.putSerializable("data", data);
            }
        }

        ActivityUtils.startActivityWithBundle(from, QGSSubmitOrderActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qgs_submit_order;
    }

    @Override
    protected int getEventBusMode() {
        return 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes card data each time the screen returns to the front. A changed login or card
        // state can then come back as a LoginEvent and update the card balance shown.
        AppCommon.syncCardInfo();
    }

    @Override
    protected void initView() {
        ibBack = findViewById(R.id.ib_back);

        scrollView = findViewById(R.id.nestScrollView);
        rlAddConsignee = findViewById(R.id.rl_add_complete_cnee_info);
        tvConsignee = findViewById(R.id.tv_cnee_info);
        llEditConsignee = findViewById(R.id.ll_edit_cnee_info);
        tvPickStore = findViewById(R.id.tv_pick_store);
        etPickerName = findViewById(R.id.et_picker_name);
        etPickerPhone = findViewById(R.id.et_picker_phone);

        recyclerView = findViewById(R.id.mRecycleView);

        tvTotalMoney = findViewById(R.id.tv_total_money);

        rlCoupon = findViewById(R.id.rl_coupon);
        rlGiftCoupon = findViewById(R.id.rl_gift_coupon);
        rlFreight = findViewById(R.id.rl_freight);
        tvCoupon = findViewById(R.id.tv_coupon);
        tvGiftCoupon = findViewById(R.id.tv_gift_coupon);
        tvFreight = findViewById(R.id.tv_freight);
        llRemark = findViewById(R.id.ll_remark);
        etRemark = findViewById(R.id.et_remark);
        lvPayWay = findViewById(R.id.lv_payway);
        tvRealPay = findViewById(R.id.tv_real_pay);
        btnPay = findViewById(R.id.btn_pay);

        layoutInvoice = findViewById(R.id.layout_invoice);
        tvInvoice = findViewById(R.id.tv_invoice);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getSelf());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is off so the list scrolls with the outer NestedScrollView instead of
        // on its own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();

        orderGoods = new ArrayList<>();
        goodsAdapter = new QGSSubmitOrderGoodsAdapter(orderGoods);
        goodsAdapter.bindToRecyclerView(recyclerView);

        rlGiftCoupon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Created here so Alipay results have a target. paymentCallback recreates it if it is ever
        // null.
        activityHandler = new ActivityHandler(this);

        if (bundle != null) {
            // 初始化下单来源和订单信息
            if(bundle.containsKey("from")) {
                // If "from" is absent, the field keeps its declared default, FROM_SHOP_CART.
                this.from = bundle.getInt("from", FROM_SHOP_CART);
            }

            if (from == FROM_ORDER_DETAIL) {
                if(bundle.containsKey("data")) {
                    orderDetail = (QGSOrderDetailBean) bundle.getSerializable("data");
                }
                // An existing order is paid as it stands, so the consignee, coupon, remark and
                // invoice controls are disabled.
                setConsigneeEnabled(false);
            } else {
                // Cart orders are sent with buyType 2 and buy-now orders with 1. The value only
                // matters for createOrder.
                buyType = from == FROM_SHOP_CART ? 2 : 1;

                if(bundle.containsKey("data")) {
                    if (orderGoods == null) {
                        orderGoods = new ArrayList<>();
                    }

                    orderGoods.clear();

                    try {
                        // An unchecked cast of the serialized list. Any exception is only printed
                        // and leaves orderGoods empty, so the screen then shows no goods and a
                        // zero total.
                        ArrayList<OrderGoodsBean> beans = (ArrayList<OrderGoodsBean>) bundle.getSerializable("data");

                        orderGoods.addAll(beans);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                setConsigneeEnabled(true);
            }
        }

        // 初始化支付视图
        payWays = new ArrayList<>();
        for (int i = 0; i < payNames.length; i++) {
            PayWayBean bean = new PayWayBean();
            bean.setIcon(payIcons[i]);
            bean.setName(payNames[i]);

            int type = payTypes[i];
            bean.setType(type);
            if (type == 3) {
                // Only the member-card entry gets a balance, parsed from the card's totalmoney
                // string. Without a bound card the balance is left unset.
                CardInfoBean cardInfo = AppCommon.getVipCard(getSelf());
                if (cardInfo != null) {
                    bean.setBalance(Double.parseDouble(cardInfo.getTotalmoney()));
                }
            }
            payWays.add(bean);
        }

        if (payWays.size() > 0) {
            payType = payWays.get(0).getType();
        }
        // Applied before the adapter exists, so the invoice row already matches the default card
        // payment, which hides it.
        updatePayWayView();

        payWayAdapter = new PayWayAdapter2(this, payWays);
        lvPayWay.setAdapter(payWayAdapter);

        // Must run after payWays and the views are set up, because the amount refresh it triggers
        // reads payType, tvRealPay and tvFreight.
        loadOrderData();
    }

    /**
     * Turns user editing of the order inputs on or off together. Order-detail mode passes false,
     * and both new-order sources pass true.
     */
    private void setConsigneeEnabled(boolean enabled) {
        rlAddConsignee.setEnabled(enabled);
        tvConsignee.setEnabled(enabled);
        etPickerName.setEnabled(enabled);
        etPickerPhone.setEnabled(enabled);

        rlCoupon.setEnabled(enabled);
        rlGiftCoupon.setEnabled(enabled);

        etRemark.setEnabled(enabled);
        layoutInvoice.setEnabled(enabled);
    }

    @Override
    protected void initListener() {
        ibBack.setOnClickListener(this);
        rlAddConsignee.setOnClickListener(this);
        tvConsignee.setOnClickListener(this);

        rlCoupon.setOnClickListener(this);
        rlGiftCoupon.setOnClickListener(this);
        layoutInvoice.setOnClickListener(this);
        btnPay.setOnClickListener(this);

        lvPayWay.setOnItemClickListener((parent, view, position, id) -> {
            payWayAdapter.setSelectedPosition(position);
            // Reads the type back through the adapter's selected position, then reapplies invoice
            // visibility and recomputes the amount for the new method.
            payType = payWays.get(payWayAdapter.getSelectedPosition()).getType();
            updatePayWayView();
            refreshPayAmount();
        });
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                onPayClick();
                break;
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.layout_invoice:
                openInvoice();
                break;
            case R.id.rl_add_complete_cnee_info:
            case R.id.tv_cnee_info:
                openAddressManage();
                break;
            case R.id.rl_coupon:
                openCouponSelect();
                break;
            case R.id.rl_gift_coupon:
                openGiftCouponSelect();
                break;
            default:
                break;
        }
    }

    private void openInvoice() {
        EditTempInvoiceActivity.start(getSelf(), 0, 1,
                orderPreview == null ? computePayAmount() : orderPreview.getPayAmount());
    }

    private void openCouponSelect() {
        // Blocks opening coupon selection while a gift coupon is held, which keeps the two
        // discounts exclusive.
        if (giftCoupon != null) {
            AppUtils.showToast(getSelf(), "优惠券和礼品券不能同时使用");
            return;
        }
        SelectMyCouponActivity.launch(getSelf(), null, 3, null, orderGoods, coupon, 2);
    }

    private void openGiftCouponSelect() {
        // Same guard in reverse: a held coupon blocks gift coupon selection.
        if (coupon != null) {
            AppUtils.showToast(getSelf(), "礼品券和优惠券不能同时使用");
            return;
        }
        SelectGiftingCouponActivity.start(getSelf(), null, 3, null, orderGoods, giftCoupon, 2);
    }

    private void openAddressManage() {
        Bundle bundle = new Bundle();
        bundle.putInt("from", 1);
        bundle.putBoolean("isUse", true);
        ActivityUtils.startActivityWithBundle(QGSSubmitOrderActivity.this
                , AddressManageActivity.class, bundle);
    }

    private void setAddressMode(int mode) {
        // Any mode other than displayMode shows the add-consignee row. Matching displayMode shows
        // the filled consignee text. The edit row and freight row are set the same way in both
        // branches.
        if (mode != displayMode) {
            rlAddConsignee.setVisibility(View.VISIBLE);
            tvConsignee.setVisibility(View.GONE);
            llEditConsignee.setVisibility(View.GONE);
            rlFreight.setVisibility(View.VISIBLE);
        } else {
            rlAddConsignee.setVisibility(View.GONE);
            tvConsignee.setVisibility(View.VISIBLE);
            llEditConsignee.setVisibility(View.GONE);
            rlFreight.setVisibility(View.VISIBLE);
        }
    }

    public void handleAliPayResult(Message message) {
        // Only messages with what == 12 are treated as Alipay results. The message object is the
        // raw result map that AliPayResult wraps.
        if (message.what == 12) {
            AliPayResult aliPayResult = new AliPayResult((Map<String, String>) message.obj);
            LogUtils.debug(logTag, "aliPayResult: " + aliPayResult.toString());
            aliPayResult.getResult();
            // resultStatus 为“9000”表示支付成功
            if(TextUtils.equals(aliPayResult.getResultStatus(), "9000")) {
                onPaySuccess();
            } else {
                onPayFailure();
            }
        }
    }

    /*----------------------------------------------------- 更新视图 -----------------------------------------------*/

    private void updatePayWayView() {
        // Invoices are hidden for member-card payment. This matches submitOrder, which only sends
        // an invoiceId for other methods.
        layoutInvoice.setVisibility(payType == 3 ? View.GONE : View.VISIBLE);

        if (payType != 3) {
            if (mainHandler == null) mainHandler = new Handler(getMainLooper());
            // The scroll is posted instead of run directly, so it happens on a later main-loop
            // turn after the invoice row has become visible.
            mainHandler.post(() -> scrollToBottom());
        }
    }

    private void scrollToBottom() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }
    /*----------------------------------------------------- 初始化订单数据 -----------------------------------------------*/
    private int from = FROM_SHOP_CART;
    /**
     * Values for "from". Any value other than FROM_ORDER_DETAIL takes the new-order path. buyType
     * defaults to 1 and is overwritten in initData for new orders.
     */
    public static final int FROM_SHOP_CART = 0;
    public static final int FROM_BUY_NOW = 1;
    public static final int FROM_ORDER_DETAIL = 2;
    private int buyType = 1;
    private QGSOrderDetailBean orderDetail;
    /**
     * An order-detail view is filled straight from the passed order. New orders also fetch the
     * address list so a default address can be preselected. In both cases the freight rule is
     * synced, and a later QGSFreightRuleEvent triggers a recompute.
     */
    private void loadOrderData() {
        if (from == FROM_ORDER_DETAIL) {
            fillOrderDetailView();
        } else {
            requestAddresses();
            fillCartView();
        }
        AppCommon.syncQgsFreightRule(getSelf());
    }
    private void requestAddresses() {
        MallApi.getInstance().getAddressList(this, new SimpleApiCallback<List<AddressBean>>() {
            @Override
            public void onSuccess(List<AddressBean> addressBeans) {
                onAddressesLoaded(addressBeans);
            }

            // Errors are ignored. The consignee then stays unset until the user picks one, and
            // submitOrder shows a toast if they try to pay first.
            @Override
            public void onError(int code, String message) {
            }
        });
    }
    /**
     * Picks the first address flagged as default and routes it through onAddressEvent, as if the
     * user had chosen it. If none is default, nothing changes.
     */
    private void onAddressesLoaded(List<AddressBean> addressBeans) {
        if(addressBeans == null || addressBeans.isEmpty()) return;
        for (AddressBean addressBean : addressBeans) {
            if (addressBean.isDefault()) {
                onAddressEvent(addressBean);
                break;
            }
        }
    }
    private void fillOrderDetailView() {
        setAddressMode(displayMode);

        String address = "";
        if (!TextUtils.isEmpty(orderDetail.getAddress())) {
            // When the returned position lies inside the string, only the text after it is shown;
            // a negative or out-of-range result shows the whole stored address.
            int index = PriceFormatter.indexOfNth(orderDetail.getAddress(), " ", 3);
            address = index < 0 || index >= orderDetail.getAddress().length() ? orderDetail.getAddress()
                    : orderDetail.getAddress().substring(index + 1);
        }
        tvConsignee.setText(String.format("%s %s\n%s", orderDetail.getContactName(), orderDetail.getContactPhone(), address));

        orderGoods.clear();
        orderGoods.addAll(orderDetail.getOrderGoodsList());
        goodsAdapter.setNewData(orderGoods);

        double total = computeGoodsTotal();
        tvTotalMoney.setText(String.format("总计: ¥%s", PriceFormatter.formatPrice(total)));

        // These locals shadow the coupon fields, so showing an existing order's discount never
        // changes the discount a new order would submit.
        String coupon = "", giftCoupon = "";
        if (orderDetail.getDiscountList() != null && !orderDetail.getDiscountList().isEmpty()) {
            // Only the first discount entry is shown. Type 1 is a coupon, which matches the type
            // buildDiscountList assigns, and any other type is shown as a gift coupon.
            DiscountCouponBean discountCouponBean = (DiscountCouponBean) orderDetail.getDiscountList().get(0);
            if (discountCouponBean.getDiscountCouponType() == 1) {
                coupon = discountCouponBean.getDiscountCouponName();
            } else {
                giftCoupon = discountCouponBean.getDiscountCouponName();
            }
        }
        tvCoupon.setText(coupon);
        tvGiftCoupon.setText(giftCoupon);

        etRemark.setText(orderDetail.getRemark());
        refreshPayAmount();
    }
    private void fillCartView() {
        setAddressMode(editMode);

        // orderGoods was filled in initData, so the adapter is only told to redraw, not given new
        // data.
        goodsAdapter.notifyDataSetChanged();

        double total = computeGoodsTotal();
        tvTotalMoney.setText(String.format("总计: ¥%s", PriceFormatter.formatPrice(total)));

        refreshPayAmount();
    }
    /**
     * The coupon shows its ticketname, the gift coupon its productname, and either shows empty
     * when unset. The pay amount is then recomputed because the discount changed.
     */
    private void refreshCouponViews(){
        if (coupon == null) {
            tvCoupon.setText("");
        } else {
            tvCoupon.setText(coupon.getTicketname());
        }

        if (giftCoupon == null) {
            tvGiftCoupon.setText("");
        } else {
            tvGiftCoupon.setText(giftCoupon.getProductname());
        }
        refreshPayAmount();
    }
    /*------------------------------------------------ 计算商品总金额，优惠券、运费，获取最后的支付金额 --------------------------------*/
    private OrderPreviewBean orderPreview;
    /**
     * freight holds the charge from the most recent updateFreight call and feeds computePayAmount.
     * orderPreview keeps the last successful server preview; a later failed preview does not clear
     * it, so the older value stays in use.
     */
    private double freight = 0;
    private void refreshPayAmount() {
        // An existing order shows the server's payMoney as it is. For a new order the server
        // preview is requested and the freight row is updated from the goods total right away,
        // before the preview returns.
        if (from == FROM_ORDER_DETAIL) {
            if (orderDetail == null) return;
            if(tvRealPay != null)
                tvRealPay.setText(String.format("¥%s", PriceFormatter.formatPrice(orderDetail.getPayMoney())));
            updateFreight(orderDetail.getOrderMoney());
        } else {
            requestOrderPreview();
            updateFreight(computeGoodsTotal());
        }
    }
    // 请求订单预览，获取实付金额
    private void requestOrderPreview() {
        Map<String, Object> params = new HashMap<>();
        // Sends the same goods and discount lists that submitOrder later sends, so the preview
        // prices the order the user will submit.
        params.put("goodsList", buildGoodsList());
        params.put("discountList", buildDiscountList());

        MallApi.getInstance().previewOrder(getSelf(), params, new SimpleApiCallback<OrderPreviewBean>() {
            @Override
            public void onError(int code, String message) {
                // On failure the server message is shown with a prefix warning that the displayed
                // prices are only for reference.
                AppUtils.handleErrorCode(getSelf(), code, "以下价格仅供参考，以实际付款为准." + message);
            }

            @Override
            public void onSuccess(OrderPreviewBean orderPreviewBean) {
                orderPreview = orderPreviewBean;
            }

            @Override
            public void onFinish() {
                // onFinish runs after either outcome and shows the preview amount if one exists,
                // otherwise the local estimate.
                super.onFinish();
                if(tvRealPay != null)
                    tvRealPay.setText(String.format("¥%s", PriceFormatter.formatPrice(orderPreview == null ? computePayAmount() : orderPreview.getPayAmount())));
            }
        });
    }
    /**
     * Estimates the payable amount as order money plus freight minus discount, clamped at zero and
     * rounded to two decimals. Example: goods 50.00 with a 10.00 coupon and freight 6 gives 46.00.
     * A 60.00 discount on the same order would give -4.00, clamped to 0.
     */
    private double computePayAmount() {
        double orderMoney, discount;

        if (from == FROM_ORDER_DETAIL) {
            if (orderDetail == null) {
                return 0;
            }
            orderMoney = orderDetail.getOrderMoney();
            discount = orderDetail.getDiscountMoney();
        } else {
            orderMoney = computeGoodsTotal();
            // The coupon amount is used first and the gift coupon price only when there is no
            // coupon. Without either, the discount is 0.
            discount = coupon != null ? coupon.getJe() : giftCoupon != null ? giftCoupon.getPrice() : 0;
        }
        // Also rewrites the freight label as a side effect, since updateFreight sets both the
        // field and tvFreight.
        updateFreight(orderMoney);

        double payment = orderMoney + freight - discount;
        payment = payment <= 0 ? 0 : payment;

        // The value is formatted with two decimals and parsed back into a double. DecimalFormat
        // rounds half-even by default.
        DecimalFormat format = new DecimalFormat("#0.00");
        String retStr = format.format(payment);

        return Double.parseDouble(retStr);
    }
    /**
     * Freight is free once the total reaches the threshold. Without a cached rule the threshold is
     * 88 with a charge of 6: a total of 80 costs 6 and a total of 88 costs nothing. With a rule,
     * its youxuanOrderMoney, youxuanFreightMoney and youxuanOrderTips are used instead.
     */
    private void updateFreight(double total) {
        QGSFreightRuleBean ruleBean = AppCommon.getQgsFreightRule(getSelf());
        if (ruleBean == null) {
            if(total >= 88){
                freight = 0;
                tvFreight.setText("满88包邮");
            }else {
                freight = 6;
                tvFreight.setText(String.format("¥%s", PriceFormatter.formatPrice(freight)));
            }
        } else {
            if (total >= ruleBean.getYouxuanOrderMoney().doubleValue()) {
                freight = 0;
                tvFreight.setText(ruleBean.getYouxuanOrderTips());
            } else {
                freight = ruleBean.getYouxuanFreightMoney().doubleValue();
                tvFreight.setText(String.format("¥%s", PriceFormatter.formatPrice(freight)));
            }
        }
    }
    /**
     * Sums price times quantity over the goods, before any discount or freight. Example: 2 × 15.50
     * + 1 × 20.00 = 51.00. An empty or null list gives 0.
     */
    private double computeGoodsTotal() {
        double total = 0;

        if (orderGoods != null) {
            for (OrderGoodsBean cartBean : orderGoods) {
                total += cartBean.getGoodsPrice() * cartBean.getGoodsQuantity();
            }
        }

        return total;
    }

    /*------------------------------------------------ EventBus事件 --------------------------------*/
    private int payWayIndex = 0;
    /**
     * payWayIndex stays 0, which is the member-card entry because payTypes starts with 3.
     * mainHandler is created lazily in updatePayWayView.
     */
    Handler mainHandler = null;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardInfoEvent(LoginEvent event) {
        // The card balance is only refreshed once the pay-way list and adapter exist. If no card
        // is bound after login, the balance is set to 0.
        if (payWays != null && payWays.size() > 0 && payWayAdapter != null) {
            CardInfoBean cardInfo = AppCommon.getVipCard(getSelf());
            double balance = cardInfo == null ? 0.0 : Double.parseDouble(cardInfo.getTotalmoney());

            payWays.get(payWayIndex).setBalance(balance);
            payWayAdapter.notifyDataSetChanged();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressEvent(AddressBean messageEvent) {
        if (messageEvent == null) return;

        // Stores the address that submitOrder reads, then switches the consignee area to show the
        // name, phone and full address.
        address = messageEvent;
        setAddressMode(displayMode);
        tvConsignee.setText(String.format("%s %s\n%s"
                , messageEvent.getRealName()
                , messageEvent.getPhone()
                , messageEvent.getFullAddress())
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCouponEvent(CouponMessageEvent messageEvent) {
        // Deselecting clears the coupon. Selecting a non-null coupon drops any gift coupon so the
        // two never apply together.
        if (messageEvent.isUse()) {
            coupon = messageEvent.getCoupon();
            if (coupon != null) {
                giftCoupon = null;
            }
        } else {
            coupon = null;
        }
        refreshCouponViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftCouponEvent(GiftCouponMessageEvent messageEvent) {
        // A null coupon in the event clears the gift coupon. A non-null one drops any coupon.
        giftCoupon = messageEvent.getCoupon();
        if (giftCoupon != null) {
            coupon = null;
        }
        refreshCouponViews();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveInvoiceEvent(TempInvoiceEvent messageEvent) {
        // The stored invoice is only sent with non-card payments. A null invoice clears the shown
        // title.
        tempInvoice = messageEvent.getTempInvoice();
        tvInvoice.setText(tempInvoice == null ? "" : tempInvoice.getInvoiceTitle());
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQGSFreightRuleEvent(QGSFreightRuleEvent messageEvent) {
        // A new freight rule can change both the freight and the payable amount, so everything is
        // recomputed.
        refreshPayAmount();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayResultEvent(WXPayEvent wxPayEvent) {
        // Type 1 is the value paymentCallback passes to payWeChat, so WeChat results started from
        // other screens are ignored here. Only pay-type responses are handled: ERR_OK counts as
        // success and any other code as failure.
        if(wxPayEvent.getType() != 1) return;
        BaseResp baseResp = wxPayEvent.getResp();
        if(baseResp == null) return;

        switch (baseResp.getType()){
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
                    onPayFailure();
                }else {
                    onPaySuccess();
                }
                break;
        }
    }

    /*------------------------------------------------ 提交订单支付流程 --------------------------------*/
    private void onPayClick() {
        // Card payments first need a bound card and then a confirmation dialog showing the amount.
        // Submission continues from the dialog's button in onPayMethodChosen. WeChat and Alipay
        // submit at once.
        if (payType == 3) {
            if(!AppCommon.hasVipCard(getSelf())) {
                AppCommon.showBindCardDialog(getSelf());
                return;
            }
            double balance = orderPreview == null ? computePayAmount() : orderPreview.getPayAmount();
            showPayMethodDialog(getResources().getString(R.string.mier_card), PriceFormatter.formatPrice(balance));
        } else {
            submitOrder();
        }
    }
    private void showPayMethodDialog(String method, String price) {
        // The dialog and its click listener are created once and reused. Only the method and price
        // are updated on each call.
        if (payMethodDialog == null) {
            payMethodDialog = new PayMethodPopDialog(getSelf())
                    .setButtonClickListener(popupWindow -> onPayMethodChosen(popupWindow));
        }
        payMethodDialog.setPayMethod(method).setPrice(price);

        if (!payMethodDialog.m()) {
            payMethodDialog.d();
        }
    }
    private void onPayMethodChosen(BasePopupWindow popupWindow) {
        // The popup is handled first, then the order is submitted with the current payType.
        popupWindow.H();
        submitOrder();
    }
    // 提交订单
    private void submitOrder() {
        String payCardNo = "";
        Map<String, Object> params = new HashMap<>();

        // An existing order is paid by its orderCode alone. A new order needs the consignee,
        // goods, remark, discounts and optional invoice. The card check repeats here because
        // submitOrder must still have a card number when reached for a card payment.
        if (from == FROM_ORDER_DETAIL) {
            if (orderDetail == null) return;
            if (payType == 3) {
                if(!AppCommon.hasVipCard(this)) {
                    AppCommon.showBindCardDialog(this);
                    return;
                }
                payCardNo = AppCommon.getVipCard(this).getCardno();
            }

            params.put("orderCode", orderDetail.getOrderCode());
            params.put("payMethod", payType);
            // The card number key is spelled payCardNO for payOrder but paycardno for createOrder.
            // The two go to different endpoints, so each spelling must stay as it is.
            params.put("payCardNO", payCardNo);

            payOrder(params);
        } else {
            if (address == null) {
                AppUtils.showToast(this, "请完善收货人信息");
                return;
            }
            // 下单请求参数
            params.put("buyType", buyType);
            params.put("mobile", address.getPhone());
            params.put("consigneeId", address.getConsigneeId());

            if (payType == 3) {
                if(!AppCommon.hasVipCard(this)) {
                    AppCommon.showBindCardDialog(this);
                    return;
                }
                payCardNo = AppCommon.getVipCard(this).getCardno();
            }

            // The remark is trimmed, so whitespace-only input is sent as an empty string.
            params.put("remark", etRemark.getText().toString().trim());
            params.put("goodsList", buildGoodsList());
            params.put("payMethod", payType);
            params.put("paycardno", payCardNo);

            if (payType != 3) {
                if (tempInvoice != null) params.put("invoiceId", tempInvoice.getInvoiceId());
            }

            params.put("discountList", buildDiscountList());

            createOrder(params);
        }
    }
    private List<QGSSubmitGoodsBean> buildGoodsList() {
        List<QGSSubmitGoodsBean> goodsList = new ArrayList<>();

        for (OrderGoodsBean cartBean : orderGoods) {
            QGSSubmitGoodsBean goodsBean = new QGSSubmitGoodsBean();
            goodsBean.setGoodsBaseId(cartBean.getGoodsBaseId());
            goodsBean.setGoodsQuantity(cartBean.getGoodsQuantity());
            goodsBean.setGoodsRelationId(cartBean.getGoodsRelationId());
            goodsBean.setPrice(cartBean.getGoodsPrice());
            // The goods' costPrice is sent as the VIP price next to the regular goodsPrice.
            goodsBean.setVipPrice(cartBean.getCostPrice());

            goodsList.add(goodsBean);
        }

        return goodsList;
    }
    /**
     * Builds one entry per held discount: type 1 for a coupon and type 2 for a gift coupon. A gift
     * coupon has no card number, so an empty one is sent. The exclusivity rules keep this list to
     * at most one entry, and with no discount it is empty.
     */
    private List<DiscountCouponBean> buildDiscountList() {
        List<DiscountCouponBean> discountList = new ArrayList<>();

        if (coupon != null) {
            DiscountCouponBean discountCouponBean = new DiscountCouponBean();
            discountCouponBean.setDiscountCouponId(coupon.getTicketid());
            discountCouponBean.setDiscountCouponName(coupon.getTicketname());
            discountCouponBean.setCardNo(coupon.getCardno());
            discountCouponBean.setDiscountCouponMoney(coupon.getJe());
            discountCouponBean.setDiscountCouponType(1);

            discountList.add(discountCouponBean);
        }

        if (giftCoupon != null) {
            DiscountCouponBean discountCouponBean = new DiscountCouponBean();
            discountCouponBean.setDiscountCouponId(giftCoupon.getMcid());
            discountCouponBean.setDiscountCouponName(giftCoupon.getProductname());
            discountCouponBean.setCardNo("");
            discountCouponBean.setDiscountCouponMoney(giftCoupon.getPrice());
            discountCouponBean.setDiscountCouponType(2);

            discountList.add(discountCouponBean);
        }

        return discountList;
    }
    /**
     * Shared by createOrder and payOrder. -40 and -39 get dedicated dialogs, and other errors go
     * to the common handler. On success, payMethod picks the channel, and an order already marked
     * paid skips straight to the success flow.
     */
    private SimpleApiCallback<QGSPaymentResultBean> paymentCallback = new SimpleApiCallback<QGSPaymentResultBean>() {
        @Override
        public void onError(int code, String message) {
            switch (code) {
                case -39:
                case -40:
                    handlePayError(code);
                    break;
                default:
                    AppUtils.handleErrorCode(QGSSubmitOrderActivity.this, code, message);
                    break;
            }
        }

        @Override
        public void onSuccess(QGSPaymentResultBean paymentResultBean) {
            paymentResult = paymentResultBean;

            if (paymentResult == null) return;

            switch (paymentResult.getPayMethod()) {
                case "1":
                    if (paymentResult.isPayed()) {
                        AppUtils.showToast(QGSSubmitOrderActivity.this, "您已支付");
                        onPaySuccess();
                    } else {
                        try {
                            // The 1 tags this WeChat payment so onWxPayResultEvent accepts its
                            // result. If the payment request is not valid JSON, the error is only
                            // printed and no success or failure follows.
                            PaymentHelper.getInstance().payWeChat(getSelf(), 1
                                    , new JSONObject(paymentResult.getPaymentrequest()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "2":
                    if (paymentResult.isPayed()) {
                        AppUtils.showToast(QGSSubmitOrderActivity.this, "您已支付");
                        onPaySuccess();
                    } else {
                        if (activityHandler == null) {
                            activityHandler = new ActivityHandler(QGSSubmitOrderActivity.this);
                        }
                        // Alipay reports back through activityHandler, which forwards to
                        // handleAliPayResult.
                        PaymentHelper.getInstance()
                                .payAlipay(QGSSubmitOrderActivity.this
                                        , paymentResult.getPaymentrequest(), activityHandler);
                    }
                    break;
                case "3":
                    // Card payment is settled on the server, so success is shown only when isPayed
                    // is true. Otherwise nothing happens.
                    if (paymentResult.isPayed()) {
                        onPaySuccess();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 下单
    private void createOrder(Map<String, Object> params) {
        MallApi.getInstance().createOrder(getSelf(), params, paymentCallback);
    }
    // 支付订单
    private void payOrder(Map<String, Object> params) {
        MallApi.getInstance().payOrder(getSelf(), params, paymentCallback);
    }
    // 处理 -39、-40 错误码
    private void handlePayError(int code) {
        // -40 shows the insufficient-balance dialog and -39 the bind-card dialog. paymentCallback
        // routes only these two codes here.
        switch (code) {
            case -40:
                AppCommon.showInsufficientBalanceDialog(this);
                break;
            case -39:
                AppCommon.showBindCardDialog(this);
                break;
            default: break;
        }
    }
    // 支付成功
    private void onPaySuccess() {
        // Both outcomes resync the cart before leaving, since a new order may already have taken
        // the goods out of it.
        AppUtils.showToast(this, "支付成功");
        AppCommon.syncQgsCart();
        AppCommon.startSuccess(this, 5, null, true);
    }
    // 支付失败
    private void onPayFailure() {
        AppUtils.showToast(QGSSubmitOrderActivity.this, "支付失败");
        AppCommon.syncQgsCart();
        // A failed payment leaves checkout and opens the main activity instead of staying on this
        // screen.
        AppCommon.openMainActivity(QGSSubmitOrderActivity.this, true, 0);
    }

    /**
     * Holds the activity only weakly, so a pending Alipay result does not keep a finished activity
     * alive. If it has been collected, the message is dropped.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<QGSSubmitOrderActivity> activityRef;

        ActivityHandler(QGSSubmitOrderActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            QGSSubmitOrderActivity activity = activityRef.get();
            if(activity == null) return;
            activity.handleAliPayResult(msg);
        }
    }
}
