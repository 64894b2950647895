/*
 * Drives the order confirmation and payment screen, either for a new single-item purchase or for
 * paying an order that already exists; the "from" extra picks which. initData reads the intent and
 * builds the pay-way rows. loadOrderData then fills the page from the passed BuyResultBean or from
 * an order-detail request, and refreshRealPay keeps the payable amount current, asking the server
 * for a preview in the buy-now case. Other screens send coupon, gift coupon, address, invoice and
 * login changes as EventBus events, which update the shared fields that submitPayment later reads.
 * Paying runs through onPayClick, an optional card confirmation dialog, then createOrder or
 * payOrder, whose shared callback starts WeChat or Alipay; results come back as a WeChat event or
 * through ActivityHandler and end in onPaySuccess or onPayFailed.
 */
package com.dorvizo.casamiel.main.ui.store.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.dialog.PayMethodPopDialog;
import com.dorvizo.casamiel.main.modle.bean.countrysend.DiscountCouponBean;
import com.dorvizo.casamiel.main.modle.bean.countrysend.OrderPreviewBean;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSSubmitGoodsBean;
import com.dorvizo.casamiel.main.modle.bean.my.AddressBean;
import com.dorvizo.casamiel.main.modle.bean.my.CardInfoBean;
import com.dorvizo.casamiel.main.modle.bean.my.CouponBean;
import com.dorvizo.casamiel.main.modle.bean.my.GiftCouponBean;
import com.dorvizo.casamiel.main.modle.bean.my.PayWayBean;
import com.dorvizo.casamiel.main.modle.bean.my.invoice.TempInvoiceBean;
import com.dorvizo.casamiel.main.modle.bean.order.OrderGoodsBean;
import com.dorvizo.casamiel.main.modle.bean.order.TakeCodeBean;
import com.dorvizo.casamiel.main.modle.bean.pay.AliPayResult;
import com.dorvizo.casamiel.main.modle.bean.pay.PaymentResultBean;
import com.dorvizo.casamiel.main.modle.bean.store.BuyResultBean;
import com.dorvizo.casamiel.main.modle.bean.store.OrderDetailBean;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;
import com.dorvizo.casamiel.main.modle.event.CouponMessageEvent;
import com.dorvizo.casamiel.main.modle.event.GiftCouponMessageEvent;
import com.dorvizo.casamiel.main.modle.event.LoginEvent;
import com.dorvizo.casamiel.main.modle.event.ReselectStoreEvent;
import com.dorvizo.casamiel.main.modle.event.TempInvoiceEvent;
import com.dorvizo.casamiel.main.modle.event.WXPayEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.countrysend.adapter.QGSSubmitOrderGoodsAdapter;
import com.dorvizo.casamiel.main.ui.my.activity.AddressManageActivity;
import com.dorvizo.casamiel.main.ui.my.activity.EditTempInvoiceActivity;
import com.dorvizo.casamiel.main.ui.store.adapter.PayWayAdapter2;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.dorvizo.casamiel.utils.PaymentHelper;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.AppUtils;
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

import unnamed.OrderApi;
import unnamed.SimpleApiCallback;

/**
 * 提交订单页面
 */
public class SubmitOrderActivity extends BaseActivity {

    private static final int REQUEST_PAY = 1;
    private static final int REQUEST_ADDRESS = 2;


    /**
     * Values of the "from" extra. initData, loadOrderData, calculatePayAmount and submitPayment
     * test for FROM_BUY_NOW and treat everything else as an existing order.
     */
    public static final int FROM_BUY_NOW = 0;
    public static final int FROM_ORDER_DETAIL = 1;

    // 0 隐藏门店地址信息
    private int MODE_HIDDEN = 0;
    // 1 显示收货地址信息
    private int MODE_ADDRESS = 1;
    // 2 显示门店信息修改界面
    private int MODE_PICKUP = 2;

    // 控件声明
    private ImageButton backButton;
    private NestedScrollView scrollView;
    /**
     * Shown only when the contact area is in hidden mode; tapping it or cneeInfoText opens the
     * address list, and the chosen address comes back through onAddressEvent.
     */
    private RelativeLayout addCneeLayout;
    private TextView cneeInfoText;
    /**
     * Holds the pickup store name and the contact name and phone inputs, and is visible only in
     * MODE_PICKUP.
     */
    private LinearLayout editCneeLayout;
    private TextView pickStoreText;
    private MyClearEditText pickerNameEdit;
    private MyClearEditText pickerPhoneEdit;
    private TextView timeNameText;
    private TextView timeText;
    private RecyclerView goodsRecycler;
    private TextView totalMoneyText;
    private RelativeLayout couponLayout;
    private TextView couponText;
    private RelativeLayout giftCouponLayout;
    private TextView giftCouponText;
    /**
     * The freight row is visible in address mode and hidden mode, and hidden in pickup mode.
     */
    private RelativeLayout freightLayout;
    private TextView freightText;
    private LinearLayout remarkLayout;
    private EditText remarkEdit;
    private MyListView payWayList;
    private View invoiceLayout;
    private TextView invoiceText;
    private TextView realPayText;
    private Button payButton;

    // 支付方式相关
    // 支付方式的图标资源
    private int[] payIcons = {R.drawable.icon_pay_mek, R.drawable.icon_pay_wx, R.drawable.icon_pay_zfb};
    // 支付方式的文字名
    private String[] payNames = {"蜜儿卡支付", "微信支付", "支付宝支付"};
    // 支付方式的ID
    private int[] payTypes = {3, 1, 2};
    /**
     * initData builds these rows from the parallel arrays payIcons, payNames and payTypes in index
     * order; the type of the selected row becomes payMethod.
     */
    private List<PayWayBean> payWays;
    private PayWayAdapter2 payWayAdapter;

    // 购买结果数据
    private BuyResultBean buyResult;
    // 订单详情数据
    private OrderDetailBean orderDetail;
    // 标识此页面是从哪个页面跳转过来的
    private int fromType = FROM_BUY_NOW;
    // 1自提 2配送
    private int orderType = 1;
    // 订单号
    private String orderCode = "";
    /**
     * Pay type sent to the server. Type 3 is the card row: it needs a bound card, asks for
     * confirmation and hides the invoice row. Types 1 and 2 are paired with the WeChat and Alipay
     * names.
     */
    private int payMethod;
    // 优惠券
    private CouponBean coupon;
    // 礼品券
    private GiftCouponBean giftCoupon;
    // 发票信息
    private TempInvoiceBean invoice;
    // 订单预览数据
    private OrderPreviewBean orderPreview;

    // 收货人信息
    private AddressBean address;

    // 商品列表
    private ArrayList<OrderGoodsBean> orderGoods;
    private QGSSubmitOrderGoodsAdapter goodsAdapter;

    // 支付结果
    private PaymentResultBean paymentResult;
    // 支付宝支付处理Handler
    private Handler payHandler;

    // 支付确认弹窗
    private PayMethodPopDialog payMethodDialog;
    /**
     * Index in payWays of the card row whose balance onCardInfoEvent refreshes; 0 matches the
     * position of type 3 in payTypes.
     */
    private int cardPayIndex = 0;
    /**
     * refreshInvoiceVisibility creates this on the main looper the first time it is needed and
     * reuses it for scroll posts.
     */
    Handler scrollHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadOrderData reads fromType, buyResult, orderType and orderCode, so it must run after
        // initData has set them.
        loadOrderData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs card info every time the screen returns; the balance shown on the card row is
        // set only in initData and onCardInfoEvent.
        AppCommon.syncCardInfo();
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        scrollView = findViewById(R.id.nestScrollView);
        addCneeLayout = findViewById(R.id.rl_add_complete_cnee_info);
        cneeInfoText = findViewById(R.id.tv_cnee_info);
        editCneeLayout = findViewById(R.id.ll_edit_cnee_info);
        pickStoreText = findViewById(R.id.tv_pick_store);
        pickerNameEdit = findViewById(R.id.et_picker_name);
        pickerPhoneEdit = findViewById(R.id.et_picker_phone);
        timeNameText = findViewById(R.id.tv_time_name);
        timeText = findViewById(R.id.tv_time);
        goodsRecycler = findViewById(R.id.mRecycleView);
        totalMoneyText = findViewById(R.id.tv_total_money);
        couponLayout = findViewById(R.id.rl_coupon);
        giftCouponLayout = findViewById(R.id.rl_gift_coupon);
        freightLayout = findViewById(R.id.rl_freight);
        couponText = findViewById(R.id.tv_coupon);
        giftCouponText = findViewById(R.id.tv_gift_coupon);
        freightText = findViewById(R.id.tv_freight);
        remarkLayout = findViewById(R.id.ll_remark);
        remarkEdit = findViewById(R.id.et_remark);
        payWayList = findViewById(R.id.lv_payway);
        realPayText = findViewById(R.id.tv_real_pay);
        payButton = findViewById(R.id.btn_pay);
        invoiceLayout = findViewById(R.id.layout_invoice);
        invoiceText = findViewById(R.id.tv_invoice);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getSelf());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        goodsRecycler.setLayoutManager(linearLayoutManager);
        // The recycler sits inside a NestedScrollView, so its own nested scrolling is off and the
        // outer view scrolls the whole page.
        goodsRecycler.setNestedScrollingEnabled(false);
        goodsRecycler.setFocusableInTouchMode(false);
        goodsRecycler.requestFocus();

        // orderGoods is the single list shared by the adapter, buildGoodsList and the coupon
        // pickers; the show methods refill it in place so all of them see the same items.
        orderGoods = new ArrayList<>();
        goodsAdapter = new QGSSubmitOrderGoodsAdapter(orderGoods);
        goodsAdapter.bindToRecyclerView(goodsRecycler);

        giftCouponLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // Without extras the defaults stay: buy-now, order type 1, an empty orderCode and a null
        // buyResult, so loadOrderData shows no order.
        Bundle bundle = getIntent().getExtras();
        // Created up front so that Alipay results have a handler; paymentCallback recreates it if
        // it is missing.
        payHandler = new ActivityHandler(this);
        if (bundle != null) {
            if (bundle.containsKey("from")) {
                fromType = bundle.getInt("from", FROM_BUY_NOW);
            }
            if (fromType == FROM_BUY_NOW) {
                if (bundle.containsKey("result")) {
                    buyResult = (BuyResultBean) bundle.getSerializable("result");
                }
                if (bundle.containsKey("buytype")) {
                    orderType = bundle.getInt("buytype");
                }
                // Buy-now leaves the contact, coupon, remark and invoice controls editable; an
                // existing order locks them.
                setCneeEnabled(true);
            } else {
                if (bundle.containsKey("code")) {
                    orderCode = bundle.getString("code");
                }
                setCneeEnabled(false);
            }
        }

        payWays = new ArrayList<>();
        for (int i = 0; i < payNames.length; i++) {
            PayWayBean payWay = new PayWayBean();
            payWay.setIcon(payIcons[i]);
            payWay.setName(payNames[i]);
            int payType = payTypes[i];
            payWay.setType(payType);

            // Only the card row (type 3) carries a balance, parsed from the stored card's
            // totalmoney text; with no stored card the balance stays unset.
            if (payType == 3) {
                CardInfoBean card = AppCommon.getVipCard(getSelf());
                if (card != null) {
                    payWay.setBalance(Double.parseDouble(card.getTotalmoney()));
                }
            }

            payWays.add(payWay);
        }
        // The first row is the card method, so a new page starts on card payment with the invoice
        // row hidden.
        if (payWays.size() > 0) {
            payMethod = payWays.get(0).getType();
        }
        refreshInvoiceVisibility();

        payWayAdapter = new PayWayAdapter2(getSelf(), payWays);
        payWayList.setAdapter(payWayAdapter);
    }

    /**
     * 设置收货人信息输入框是否可用
     *
     * @param enabled 是否可用
     */
    private void setCneeEnabled(boolean enabled) {
        addCneeLayout.setEnabled(enabled);
        cneeInfoText.setEnabled(enabled);
        pickerNameEdit.setEnabled(enabled);
        pickerPhoneEdit.setEnabled(enabled);
        // Besides the contact fields, this also locks the coupon, gift coupon, remark and invoice
        // rows.
        couponLayout.setEnabled(enabled);
        giftCouponLayout.setEnabled(enabled);
        remarkEdit.setEnabled(enabled);
        invoiceLayout.setEnabled(enabled);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        addCneeLayout.setOnClickListener(this);
        cneeInfoText.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        giftCouponLayout.setOnClickListener(this);
        invoiceLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        payWayList.setOnItemClickListener((parent, view, position, id) -> onPayWayItemClick(parent, view, position, id));
    }

    private void onPayWayItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection is stored in the adapter and read back. The invoice row is refreshed
        // because card payment hides it, and the amount is refreshed, which in buy-now mode sends
        // a new preview request.
        payWayAdapter.setSelectedPosition(position);
        payMethod = payWays.get(payWayAdapter.getSelectedPosition()).getType();
        refreshInvoiceVisibility();
        refreshRealPay();
    }

    @Override
    public void onSingleClick(View v) {
        // Handles clicks for the views registered in initListener; the pay-way list uses its own
        // item listener instead.
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.rl_gift_coupon:
                onGiftCouponClick();
                break;
            case R.id.rl_coupon:
                onCouponClick();
                break;
            case R.id.rl_add_complete_cnee_info:
            case R.id.tv_cnee_info:
                openAddressManage();
                break;
            case R.id.layout_invoice:
                openInvoice();
                break;
            case R.id.btn_pay:
                onPayClick();
                break;
            default:
                break;
        }
    }

    private void openInvoice() {
        // 打开发票编辑界面，金额不低于0
        double pay = calculatePayAmount();
        if (orderPreview != null) {
            pay = orderPreview.getPayAmount();
        }
        if (pay < 0) {
            pay = 0.00d;
        }
        // The saved invoice comes back as a TempInvoiceEvent, handled by onSaveInvoiceEvent.
        EditTempInvoiceActivity.start(getSelf(), 0, 2, pay);
    }

    private void onCouponClick() {
        // A coupon and a gift coupon cannot both be set: each picker is blocked while the other
        // kind is set, and each selection event clears the other kind.
        if (giftCoupon != null) {
            AppUtils.showToast(getSelf(), "优惠券和礼品券不能同时使用");
            return;
        }
        StoreBean store = AppCommon.getCurrentStore();
        // Passes the current store, order type, take time, goods and current coupon to the picker,
        // so buyResult must be non-null here; the choice returns as a CouponMessageEvent.
        SelectMyCouponActivity.launch(getSelf(), store, orderType, buyResult.getTakeTime(), orderGoods, coupon, 1);
    }

    private void onGiftCouponClick() {
        if (coupon != null) {
            AppUtils.showToast(getSelf(), "礼品券和优惠券不能同时使用");
            return;
        }
        StoreBean store = AppCommon.getCurrentStore();
        // Unlike the coupon picker, this one gets no take time; the choice returns as a
        // GiftCouponMessageEvent.
        SelectGiftingCouponActivity.start(getSelf(), store, orderType, null, orderGoods, giftCoupon, 1);

    }


    private void openAddressManage() {
        Bundle bundle = new Bundle();
        // The chosen address is handled as an AddressBean event by onAddressEvent.
        bundle.putInt("from", 0);
        bundle.putBoolean("isUse", true);
        ActivityUtils.startActivityWithBundle(getSelf(), AddressManageActivity.class, bundle);
    }

    /**
     * Switches the contact area between three layouts: address text with freight, pickup inputs
     * without freight, or, for any other mode value, the add-address prompt with freight.
     */
    private void setCneeMode(int mode) {
        if (mode == MODE_ADDRESS) {
            addCneeLayout.setVisibility(View.GONE);
            cneeInfoText.setVisibility(View.VISIBLE);
            editCneeLayout.setVisibility(View.GONE);
            freightLayout.setVisibility(View.VISIBLE);
        } else if (mode == MODE_PICKUP) {
            addCneeLayout.setVisibility(View.GONE);
            cneeInfoText.setVisibility(View.GONE);
            editCneeLayout.setVisibility(View.VISIBLE);
            freightLayout.setVisibility(View.GONE);
        } else {
            addCneeLayout.setVisibility(View.VISIBLE);
            cneeInfoText.setVisibility(View.GONE);
            editCneeLayout.setVisibility(View.GONE);
            freightLayout.setVisibility(View.VISIBLE);
        }
    }

    public void handlePayMessage(Message message) {
        // Messages arrive through ActivityHandler. Only what == 12 is processed, and its obj is
        // read as the Alipay result map.
        if (message.what == 12) {
            @SuppressWarnings("unchecked")
            AliPayResult aliPayResult = new AliPayResult((Map<String, String>) message.obj);
            LogUtils.debug(logTag, "aliPayResult: " + aliPayResult.toString());
            aliPayResult.getResult();
            String resultStatus = aliPayResult.getResultStatus();
            // Only the status "9000" counts as success; any other status, including null, goes to
            // onPayFailed.
            if (TextUtils.equals(resultStatus, "9000")) {
                onPaySuccess();
            } else {
                onPayFailed();
            }
        }
    }

    private void refreshInvoiceVisibility() {
        // The invoice row is hidden for card payment. For other methods it is shown and the scroll
        // is posted, so it runs after the current pass once the row is visible.
        invoiceLayout.setVisibility(payMethod == 3 ? View.GONE : View.VISIBLE);
        if (payMethod != 3) {
            if (scrollHandler == null) {
                scrollHandler = new Handler(getMainLooper());
            }
            scrollHandler.post(() -> scrollToBottom());
        }
    }

    private void scrollToBottom() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void loadOrderData() {
        // Buy-now renders from the passed bean with no network call. An existing order needs a
        // non-empty orderCode, otherwise the page stays empty.
        if (fromType == FROM_BUY_NOW) {
            showBuyResult(buyResult);
        } else {
            if (TextUtils.isEmpty(orderCode)) {
                return;
            }
            Map<String, Object> param = new HashMap<>();
            param.put("orderCode", orderCode);

            OrderApi.getInstance().getOrderDetail(getSelf(), param, new SimpleApiCallback<OrderDetailBean>() {

                @Override
                public void onError(int code, String msg) {
                    AppUtils.handleErrorCode(getSelf(), code, msg);
                }

                @Override
                public void onSuccess(OrderDetailBean orderDetailBean) {
                    showOrderDetail(orderDetailBean);
                }
            });
        }
    }

    private void showOrderDetail(OrderDetailBean detailBean) {
        // A null response leaves orderDetail null, so refreshRealPay and submitPayment then do
        // nothing.
        if (detailBean == null) {
            return;
        }
        orderDetail = detailBean;
        fillOrderDetail();
    }

    private void fillOrderDetail() {
        // The type of an existing order is inferred from its address: empty or null means pickup
        // (1), otherwise delivery (2).
        orderType = TextUtils.isEmpty(orderDetail.getAddress()) ? 1 : 2;
        if (orderType == 1) {
            setCneeMode(MODE_PICKUP);
            pickStoreText.setText(orderDetail.getStoreName());
            pickerNameEdit.setText(orderDetail.getContactName());
            pickerPhoneEdit.setText(orderDetail.getContactPhone());
        } else {
            setCneeMode(MODE_ADDRESS);
            cneeInfoText.setText(String.format("%s %s\n%s", orderDetail.getContactName(), orderDetail.getContactPhone(), orderDetail.getAddress()));
        }

        timeNameText.setText(orderType == 1 ? getResources().getString(R.string.pick_up_time) : getResources().getString(R.string.send_time));
        timeText.setText(DateUtils.formatTimeRange(orderDetail.getConfrimReceiveTime()));

        // Refilled in place so the adapter and buildGoodsList keep sharing the same list.
        orderGoods.clear();
        orderGoods.addAll(orderDetail.getOrderGoodsList());
        goodsAdapter.setNewData(orderGoods);

        // The pattern "##0.00" gives two decimals and at least one integer digit; for example, 51
        // shows as 51.00 and 0.5 as 0.50.
        totalMoneyText.setText(String.format("总计: ¥%s", new DecimalFormat("##0.00").format(orderDetail.getOrderMoney())));

        String coupon = "";
        String giftCoupon = "";

        // Only the first discount is shown. Type 1 fills the coupon row and any other type fills
        // the gift coupon row, leaving the other row empty.
        if (orderDetail.getDiscountList() != null && !orderDetail.getDiscountList().isEmpty()) {
            DiscountCouponBean discountCoupon = orderDetail.getDiscountList().get(0);
            if (discountCoupon.getDiscountCouponType() == 1) {
                coupon = discountCoupon.getDiscountCouponName();
            } else {
                giftCoupon = discountCoupon.getDiscountCouponName();
            }
        }

        couponText.setText(coupon);
        giftCouponText.setText(giftCoupon);

        remarkEdit.setText(orderDetail.getRemark());
        refreshRealPay();
    }

    private void showBuyResult(BuyResultBean bean) {
        if (bean == null) {
            return;
        }

        // Pickup shows the store and contact inputs. Delivery starts in hidden mode with the
        // add-address prompt until an address event arrives.
        if (orderType == 1) {
            setCneeMode(MODE_PICKUP);
            pickStoreText.setText(bean.getStoreName());
        } else {
            setCneeMode(MODE_HIDDEN);
        }
        timeNameText.setText(orderType == 1 ? getResources().getString(R.string.pick_up_time) : getResources().getString(R.string.send_time));
        timeText.setText(DateUtils.formatTimeRange(bean.getTakeTime()));

        orderGoods.clear();
        // A buy-now page has exactly one goods line, built from the purchase bean so that
        // buildGoodsList and the preview can send it.
        OrderGoodsBean ogb = new OrderGoodsBean();
        ogb.setGoodsTitle(bean.getTitle());
        ogb.setGoodsImage(bean.getImageUrl());
        ogb.setGoodsPrice(bean.getPrice());
        ogb.setCostPrice(bean.getCostPrice());
        ogb.setGoodsQuantity(bean.getQuantity());
        ogb.setGoodsPropery(bean.getGoodsProperty());
        ogb.setGoodsBaseId(bean.getGoodsId());
        ogb.setGoodsRelationId(bean.getGoodsRelationId());
        ogb.setProductBaseId(bean.getProductBaseId());
        orderGoods.add(ogb);
        goodsAdapter.setNewData(orderGoods);

        // The total is unit price times quantity before discounts; for example, 25.5 × 2 shows 总计:
        // ¥51.00.
        totalMoneyText.setText(String.format("总计: ¥%s", new DecimalFormat("##0.00").format(bean.getPrice() * bean.getQuantity())));
        refreshRealPay();
    }

    private void refreshCouponText() {
        // Unset coupons show empty text. The amount is then recomputed because the discount
        // changed.
        if (coupon == null) {
            couponText.setText("");
        } else {
            couponText.setText(coupon.getTicketname());
        }

        if (giftCoupon == null) {
            giftCouponText.setText("");
        } else {
            giftCouponText.setText(giftCoupon.getProductname());
        }
        refreshRealPay();
    }

    private void refreshRealPay() {
        // An existing order shows the server's payMoney, clamped at 0. A new purchase asks for a
        // fresh preview on every refresh.
        if (fromType == FROM_ORDER_DETAIL) {
            if (orderDetail == null) {
                return;
            }

            if (realPayText != null) {
                double discountMoney = orderDetail.getPayMoney();
                if (discountMoney < 0) {
                    discountMoney = 0.00d;
                }
                realPayText.setText(String.format("¥%s", PriceFormatter.format(discountMoney)));
            }
        } else {
            loadOrderPreview();
        }
    }

    /**
     * Sends the current goods and discount list to the preview endpoint, plus the store id when a
     * store is selected.
     */
    private void loadOrderPreview() {
        StoreBean storeBean = AppCommon.getCurrentStore();
        Map<String, Object> param = new HashMap<>();
        param.put("goodsList", buildGoodsList());
        param.put("discountList", buildDiscountList());
        if (storeBean != null) {
            param.put("storeId", storeBean.getStoreId());
        }
        OrderApi.getInstance().previewOrder(getSelf(), param, new SimpleApiCallback<OrderPreviewBean>() {
            @Override
            public void onError(int code, String msg) {
                // On failure the message is shown with a note that the prices are only for
                // reference.
                AppUtils.handleErrorCode(getSelf(), code, "以下价格仅供参考，以实际付款为准." + msg);
            }

            @Override
            public void onSuccess(OrderPreviewBean orderPreviewBean) {
                // Kept for openInvoice and onPayClick as well as for the amount shown in onFinish.
                orderPreview = orderPreviewBean;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (realPayText != null) {
                    // Uses any stored preview, whether from this call or an earlier one, and
                    // otherwise the local estimate; a negative amount is shown as 0.
                    double calcPay = calculatePayAmount();
                    if (orderPreview != null) {
                        calcPay = orderPreview.getPayAmount();
                    }
                    if (calcPay < 0) {
                        calcPay = 0.00d;
                    }
                    realPayText.setText(String.format("¥%s", PriceFormatter.format(calcPay)));
                }
            }
        });
    }

    /**
     * Local estimate used when no preview is stored. For buy-now it is price × quantity minus the
     * coupon's je, or else the gift coupon's price; for an existing order it is orderMoney minus
     * discountMoney. For example, 25.5 × 2 with a je of 10 gives 41.0. The result can be negative,
     * so callers clamp it.
     */
    private double calculatePayAmount() {
        double totalPrice = 0.00d;
        double totalDiscount = 0.00d;
        if (fromType == FROM_BUY_NOW) {
            // With no purchase data the estimate is 0.
            if (buyResult == null) {
                return 0.00d;
            }
            totalPrice = buyResult.getPrice() * buyResult.getQuantity();
            if (coupon != null) {
                totalDiscount = coupon.getJe();
            } else if (giftCoupon != null) {
                totalDiscount = giftCoupon.getPrice();
            }
        } else {
            if (orderDetail == null) {
                return 0.00d;
            }
            totalPrice = orderDetail.getOrderMoney();
            totalDiscount = orderDetail.getDiscountMoney();
        }

        return totalPrice - totalDiscount;
    }

    /**
     * 用户登录完成后刷新余额
     *
     * @param event 登录事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardInfoEvent(LoginEvent event) {
        // Skips the update until initData has built the rows.
        if (payWays == null || payWays.size() <= 0 || payWayAdapter == null) {
            return;
        }
        CardInfoBean card = AppCommon.getVipCard(getSelf());
        // Sets the card row's balance to 0 when no card is stored, otherwise to the parsed
        // totalmoney.
        payWays.get(cardPayIndex).setBalance(card == null ? 0.00d : Double.parseDouble(card.getTotalmoney()));
        payWayAdapter.notifyDataSetChanged();
    }

    /**
     * 收货地址选择事件
     *
     * @param address 地址对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressEvent(AddressBean address) {
        if (address == null) {
            return;
        }
        // Stored for submitPayment, which sends this address's name, phone and consigneeId for
        // delivery orders.
        this.address = address;
        // 更新收货地址
        setCneeMode(MODE_ADDRESS);
        // Same two-line layout as fillOrderDetail: name and phone, then the full address.
        cneeInfoText.setText(String.format("%s %s\n%s", address.getRealName(), address.getPhone(), address.getFullAddress()));
    }

    /**
     * 优惠券选择发送过来的事件
     *
     * @param messageEvent 优惠券选择事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCouponEvent(CouponMessageEvent messageEvent) {
        // A use event that carries a coupon clears the gift coupon. A non-use event clears the
        // coupon and keeps the gift coupon.
        if (messageEvent.isUse()) {
            coupon = messageEvent.getCoupon();
            if (coupon != null) {
                giftCoupon = null;
            }
        } else {
            coupon = null;
        }
        refreshCouponText();
    }

    /**
     * 礼品券选择发送过来的事件
     *
     * @param messageEvent 礼品券选择事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftCouponEvent(GiftCouponMessageEvent messageEvent) {
        // The gift coupon is replaced even with null; a non-null gift coupon clears the coupon.
        giftCoupon = messageEvent.getCoupon();
        if (giftCoupon != null) {
            coupon = null;
        }
        refreshCouponText();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveInvoiceEvent(TempInvoiceEvent messageEvent) {
        // A null invoice clears the title, and submitPayment then sends no invoiceId.
        invoice = messageEvent.getTempInvoice();
        invoiceText.setText(invoice == null ? "" : invoice.getInvoiceTitle());
    }

    /**
     * 微信支付结果事件
     *
     * @param wxPayEvent 微信支付Event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayResultEvent(WXPayEvent wxPayEvent) {
        // Type 1 matches the value that paymentCallback passes to payWeChat; events with other
        // types are ignored here.
        if (wxPayEvent.getType() != 1) {
            return;
        }
        BaseResp baseResp = wxPayEvent.getResp();
        if (baseResp == null) {
            return;
        }

        if (baseResp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }

        // errCode 0 is the WeChat SDK's success code; any other value is treated as a failure.
        if (baseResp.errCode != 0) {
            onPayFailed();
        } else {
            onPaySuccess();
        }
    }

    /**
     * 重新选择门店的事件
     *
     * @param event 重新选择门店事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReselectStoreEvent(ReselectStoreEvent event) {
        if (event == null) {
            return;
        }
        // Any non-null reselect event closes this page.
        ActivityCompat.finishAfterTransition(getSelf());
    }

    private void onPayClick() {
        // Contacts are checked before any dialog appears. Pickup needs a name that is non-blank
        // once spaces are removed and a phone accepted by checkPhoneNumber; delivery needs a
        // chosen address. Existing orders skip these checks.
        if (fromType == FROM_BUY_NOW) {
            if (buyResult == null) {
                return;
            }

            if (orderType == 1) {
                String name = pickerNameEdit.getText().toString().trim().replaceAll(" ", "");
                String mobile = pickerPhoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    AppUtils.showToast(getSelf(), "请填写提货人姓名");
                    return;
                }
                if (!AppUtils.checkPhoneNumber(getSelf(), mobile)) {
                    return;
                }
            } else {
                if (address == null) {
                    AppUtils.showToast(getSelf(), "请完善收货人信息");
                    return;
                }
            }
        }
        // Card payment requires a bound card and asks for confirmation, showing the same clamped
        // amount as the page; other methods submit at once.
        if (payMethod == 3) {
            if (AppCommon.hasVipCard(getSelf())) {
                double calcPay = calculatePayAmount();
                if (orderPreview != null) {
                    calcPay = orderPreview.getPayAmount();
                }
                if (calcPay < 0) {
                    calcPay = 0.00d;
                }
                showPayDialog(getResources().getString(R.string.mier_card), PriceFormatter.format(calcPay));
            } else {
                AppCommon.showBindCardOrSettingDialog(getSelf());
            }
        } else {
            submitPayment();
        }
    }

    private void showPayDialog(String payName, String price) {
        // A single dialog instance is reused; its button listener calls onPayDialogConfirm, and
        // the name and price are updated on every call.
        if (payMethodDialog == null) {
            payMethodDialog = new PayMethodPopDialog(getSelf()).setButtonClickListener((parent) -> onPayDialogConfirm(parent));
        }
        payMethodDialog.setPayMethod(payName)
                .setPrice(price);
        if (!payMethodDialog.m()) {
            payMethodDialog.d();
        }
    }

    private void onPayDialogConfirm(BasePopupWindow basePopupWindow) {
        basePopupWindow.H();
        // submitPayment repeats every check itself, so this path behaves the same as paying
        // without the dialog.
        submitPayment();
    }

    /**
     * Builds the request for createOrder (new purchase) or payExistingOrder (existing order); both
     * use paymentCallback.
     */
    private void submitPayment() {
        Map<String, Object> param = new HashMap<>();
        String cardNo = "";
        if (fromType == FROM_BUY_NOW) {
            StoreBean storeBean = AppCommon.getCurrentStore();
            // With no current store or no purchase data, the submission stops without a message.
            if (storeBean == null) {
                return;
            }
            if (buyResult == null) {
                return;
            }

            // The contact checks are repeated because the dialog path reaches here directly.
            // Pickup sends the typed name and phone; delivery sends the address's name, phone and
            // consigneeId.
            if (orderType == 1) {
                String name = pickerNameEdit.getText().toString().trim().replaceAll(" ", "");
                String mobile = pickerPhoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    AppUtils.showToast(getSelf(), "请填写提货人姓名");
                    return;
                }
                if (!AppUtils.checkPhoneNumber(getSelf(), mobile)) {
                    return;
                }
                param.put("contactName", name);
                param.put("contactPhone", mobile);
            } else {
                if (address == null) {
                    AppUtils.showToast(getSelf(), "请完善收货人信息");
                    return;
                }
                param.put("contactName", address.getRealName());
                param.put("contactPhone", address.getPhone());
                param.put("consigneeId", address.getConsigneeId());
            }
            // Card payment sends the bound card number as payCardNO; other methods send an empty
            // string.
            if (payMethod == 3) {
                if (AppCommon.hasVipCard(getSelf())) {
                    cardNo = AppCommon.getVipCard(getSelf()).getCardno();
                } else {
                    AppCommon.showBindCardOrSettingDialog(getSelf());
                    return;
                }
            }
            param.put("storeId", storeBean.getStoreId());
            param.put("goodsList", buildGoodsList());
            param.put("orderType", orderType);
            param.put("takeTime", buyResult.getTakeTime());
            param.put("remark", remarkEdit.getText().toString().trim());
            param.put("payMethod", payMethod);
            param.put("payCardNO", cardNo);
            // An invoice is attached only for non-card payments, matching the invoice row that is
            // hidden for type 3.
            if (payMethod != 3 && invoice != null) {
                param.put("invoiceId", invoice.getInvoiceId());
            }
            param.put("discountList", buildDiscountList());

            createOrder(param);
        } else {
            if (orderDetail == null) {
                return;
            }
            if (payMethod == 3) {
                if (AppCommon.hasVipCard(getSelf())) {
                    cardNo = AppCommon.getVipCard(getSelf()).getCardno();
                } else {
                    AppCommon.showBindCardOrSettingDialog(getSelf());
                    return;
                }
            }
            // An existing order sends only its code, the pay method and the card number.
            param.put("orderCode", orderDetail.getOrderCode());
            param.put("payMethod", payMethod);
            param.put("payCardNO", cardNo);

            payExistingOrder(param);
        }
    }

    /**
     * Maps each orderGoods line to the submit format, with goodsPrice sent as price and costPrice
     * as vipPrice; an empty orderGoods gives an empty list.
     */
    private List<QGSSubmitGoodsBean> buildGoodsList() {
        List<QGSSubmitGoodsBean> goodsList = new ArrayList<>();
        for (OrderGoodsBean goods : orderGoods) {
            QGSSubmitGoodsBean ggb = new QGSSubmitGoodsBean();
            ggb.setGoodsBaseId(goods.getGoodsBaseId());
            ggb.setGoodsQuantity(goods.getGoodsQuantity());
            ggb.setGoodsRelationId(goods.getGoodsRelationId());
            ggb.setPrice(goods.getGoodsPrice());
            ggb.setVipPrice(goods.getCostPrice());
            goodsList.add(ggb);
        }
        return goodsList;
    }

    /**
     * Adds a coupon as type 1 with its card number, and a gift coupon as type 2 with an empty card
     * number. The click guards and selection events keep at most one of them set, so the list has
     * zero or one entries.
     */
    private List<DiscountCouponBean> buildDiscountList() {
        List<DiscountCouponBean> discountList = new ArrayList<>();
        if (coupon != null) {
            DiscountCouponBean discount = new DiscountCouponBean();
            discount.setDiscountCouponId(coupon.getTicketid());
            discount.setDiscountCouponName(coupon.getTicketname());
            discount.setCardNo(coupon.getCardno());
            discount.setDiscountCouponMoney(coupon.getJe());
            discount.setDiscountCouponType(1);
            discountList.add(discount);
        }

        if (giftCoupon != null) {
            DiscountCouponBean discount = new DiscountCouponBean();
            discount.setDiscountCouponId(giftCoupon.getMcid());
            discount.setDiscountCouponName(giftCoupon.getProductname());
            discount.setCardNo("");
            discount.setDiscountCouponMoney(giftCoupon.getPrice());
            discount.setDiscountCouponType(2);
            discountList.add(discount);
        }
        return discountList;
    }

    private void createOrder(Map<String, Object> param) {
        OrderApi.getInstance().createOrder(getSelf(), param, paymentCallback);
    }

    private void payExistingOrder(Map<String, Object> param) {
        OrderApi.getInstance().payOrder(getSelf(), param, paymentCallback);
    }

    /**
     * Shared by createOrder and payExistingOrder. Errors -40 and -39 open the dialogs picked in
     * handlePayError; other errors go to the common handler.
     */
    SimpleApiCallback<PaymentResultBean> paymentCallback = new SimpleApiCallback<PaymentResultBean>() {
        @Override
        public void onError(int code, String msg) {
            if (code == -40 || code == -39) {
                handlePayError(code);
            } else {
                AppUtils.handleErrorCode(getSelf(), code, msg);
            }
        }

        @Override
        public void onSuccess(PaymentResultBean paymentResultBean) {
            // Stored because onPaySuccess reads its order code for the take-code request.
            paymentResult = paymentResultBean;
            if (paymentResult == null) {
                return;
            }
            // Branches on the method returned by the server. Methods 1 and 2 start WeChat or
            // Alipay with paymentrequest unless the order is already paid. Method 3 succeeds only
            // when paid and otherwise does nothing.
            String payMethod = paymentResult.getPayMethod();
            switch (payMethod) {
                case "1":
                    if (paymentResult.isPayed()) {
                        AppUtils.showToast(getSelf(), "您已支付");
                        AppCommon.openMainActivity(getSelf(), true, 3);
                    } else {
                        try {
                            // Tag 1 lets onWxPayResultEvent accept the matching result; a
                            // paymentrequest that is not valid JSON is only logged.
                            PaymentHelper.getInstance().payWeChat(getSelf(), 1, new JSONObject(paymentResult.getPaymentrequest()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "2":
                    if (paymentResult.isPayed()) {
                        AppUtils.showToast(getSelf(), "您已支付");
                        AppCommon.openMainActivity(getSelf(), true, 3);
                    } else {
                        if (payHandler == null) {
                            payHandler = new ActivityHandler(SubmitOrderActivity.this);
                        }
                        // The Alipay result is delivered to payHandler and processed in
                        // handlePayMessage.
                        PaymentHelper.getInstance().payAlipay(getSelf(), paymentResult.getPaymentrequest(), payHandler);
                    }
                    break;
                case "3":
                    if (paymentResult.isPayed()) {
                        onPaySuccess();
                    }
                    break;
            }
        }
    };

    private void handlePayError(int code) {
        // -39 shows the bind-card-or-settings dialog and -40 the insufficient-balance dialog;
        // paymentCallback routes only these two codes here.
        switch (code) {
            case -39:
                AppCommon.showBindCardOrSettingDialog(getSelf());
                break;
            case -40:
                AppCommon.showInsufficientBalanceDialog(getSelf());
                break;
            default:
                break;
        }
    }

    private void onPaySuccess() {
        // 优先请求取餐码
        if (orderType == 2 || paymentResult == null) {
            AppCommon.startSuccess(getSelf(), 0, null, true);
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("ordercode", paymentResult.getOrderCode());

        // For pickup orders, asks for the take code of the order that was just paid.
        OrderApi.getInstance().getOrderTakeDetail(getSelf(), param, new SimpleApiCallback<TakeCodeBean>() {
            private TakeCodeBean takeCodeBean;

            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(), code, msg);
            }

            @Override
            public void onSuccess(TakeCodeBean takeCodeBean) {
                // Saved so that onFinish can pass it on; if the request fails, an empty take code
                // is passed.
                this.takeCodeBean = takeCodeBean;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                AppCommon.startSuccess(getSelf(), 0, takeCodeBean == null ? "" : takeCodeBean.getTakeCode(), true);
            }
        });
    }

    /**
     * Shows a failure toast and returns to the main screen; both the Alipay and WeChat failure
     * paths end here.
     */
    private void onPayFailed() {
        AppUtils.showToast(getSelf(), "支付失败");
        AppCommon.openMainActivity(getSelf(), true, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_submit_order;
    }

    protected int getEventBusMode() {
        return 1;
    }

    /**
     * Holds the activity through a weak reference so that a pending Alipay message does not keep a
     * finished activity in memory; messages that arrive after it is collected are dropped.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<SubmitOrderActivity> activityRef;

        ActivityHandler(SubmitOrderActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SubmitOrderActivity activity = activityRef.get();
            if (activity != null) {
                activity.handlePayMessage(msg);
            }
        }
    }
}
