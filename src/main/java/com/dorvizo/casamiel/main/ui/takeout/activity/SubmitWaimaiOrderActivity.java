/*
 * Checkout screen for a takeout order, in one of two modes chosen by the "from" extra. From the
 * cart, the store and cart items become OrderGoodsBean rows, and the user picks pickup or
 * delivery, address or contact, time, one coupon or gift coupon, invoice and payment way. Each of
 * these changes calls refreshRealPay, which asks the server for a price preview and falls back to
 * a local estimate. From an order code, the order is loaded read-only and can only be paid. Paying
 * creates or pays the order, then hands WeChat or Alipay requests to PaymentHelper, whose results
 * come back through WXPayEvent or ActivityHandler.
 */
package com.dorvizo.casamiel.main.ui.takeout.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.common.TimeSelectPopupWindow;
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
import com.dorvizo.casamiel.main.modle.bean.pay.AliPayResult;
import com.dorvizo.casamiel.main.modle.bean.pay.PaymentResultBean;
import com.dorvizo.casamiel.main.modle.bean.store.BuyTimeBean;
import com.dorvizo.casamiel.main.modle.bean.store.OrderDetailBean;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;
import com.dorvizo.casamiel.main.modle.bean.takeout.WaiMaiCartBean;
import com.dorvizo.casamiel.main.modle.event.CouponMessageEvent;
import com.dorvizo.casamiel.main.modle.event.GiftCouponMessageEvent;
import com.dorvizo.casamiel.main.modle.event.LoginEvent;
import com.dorvizo.casamiel.main.modle.event.TempInvoiceEvent;
import com.dorvizo.casamiel.main.modle.event.WXPayEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.my.activity.AddressManageActivity;
import com.dorvizo.casamiel.main.ui.my.activity.EditTempInvoiceActivity;
import com.dorvizo.casamiel.main.ui.store.activity.SelectGiftingCouponActivity;
import com.dorvizo.casamiel.main.ui.store.activity.SelectMyCouponActivity;
import com.dorvizo.casamiel.main.ui.store.adapter.PayWayAdapter2;
import com.dorvizo.casamiel.main.ui.takeout.adapter.WaimaiSubmitOrderGoodsAdapter;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.PaymentHelper;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.widget.MyClearEditText;
import com.dorvizo.casamiel.widget.MyListView;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import razerdp.basepopup.BasePopupWindow;

import unnamed.SimpleApiCallback;
import unnamed.SystemVersionApi;
import unnamed.WaiMaiApi;

/**
 * 外卖提交订单页面
 */
public class SubmitWaimaiOrderActivity extends BaseActivity {

    /**
     * Values of the "from" extra; start and startWithCode write them, and initData branches on
     * them.
     */
    public static final int FROM_SHOP_CART = 0;
    public static final int FROM_ORDER_DETAIL = 1;

    private ImageButton backButton;
    private NestedScrollView scrollView;
    private RadioButton pickupRadio;
    private RadioButton deliveryRadio;
    private RelativeLayout addCneeLayout;
    private TextView cneeInfoText;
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
    private RelativeLayout freightLayout;
    private TextView freightText;
    private EditText remarkEdit;
    private MyListView payWayList;
    private View invoiceLayout;
    private TextView invoiceText;
    private TextView realPayText;
    private Button payButton;

    /**
     * Parallel arrays: index i gives one payment way's icon, label and type, so all three must
     * keep the same length and order. Type 3 is the card, 1 WeChat and 2 Alipay, matching the
     * method strings that paymentCallback checks.
     */
    private int[] payIcons = {R.drawable.icon_pay_mek, R.drawable.icon_pay_wx, R.drawable.icon_pay_zfb};
    private String[] payNames = {"蜜儿卡支付", "微信支付", "支付宝支付"};
    private int[] payTypes = {3, 1, 2};
    private List<PayWayBean> payWays;
    private PayWayAdapter2 payWayAdapter;
    /**
     * Type of the selected payment way, starting at the first entry (3). It decides whether the
     * confirm dialog is shown, whether a card number is sent and whether an invoice is allowed.
     */
    private int payMethod;

    private int fromType = FROM_SHOP_CART;
    // 1自提 2外卖配送
    private int orderType = 2;
    /**
     * Set only in order-detail mode; when it is empty, loadOrderDetail does nothing.
     */
    private String orderCode = "";
    /**
     * Null in order-detail mode, which is why refreshRealPay and onPaySuccess check it.
     */
    private StoreBean store;
    private OrderDetailBean orderDetail;
    /**
     * In cart mode it is built from the cart extras; in detail mode it is replaced by the server's
     * goods. It is passed to the coupon pickers and summed by getGoodsTotal.
     */
    private ArrayList<OrderGoodsBean> orderGoods = new ArrayList<>();
    private WaimaiSubmitOrderGoodsAdapter goodsAdapter;

    private AddressBean address;
    private CouponBean coupon;
    private GiftCouponBean giftCoupon;
    private TempInvoiceBean invoice;
    /**
     * Latest server price preview. It is cleared at the start of each refreshRealPay, so
     * getFreight and getPayAmount fall back to local estimates until a new preview arrives.
     */
    private OrderPreviewBean orderPreview;
    /**
     * Chosen time sent to the server as "day hour:00"; empty until picked, and reset when the
     * order type changes.
     */
    private String takeTime = "";
    /**
     * Rebuilt each time the picker opens for the current order type; the popup's listener reads
     * this field at tap time.
     */
    private ArrayList<BuyTimeBean> timeList = new ArrayList<>();
    private TimeSelectPopupWindow timeSelectPopup;

    private Handler payHandler;
    private PayMethodPopDialog payMethodDialog;

    /**
     * Cart entry point; the store and cart list travel in the bundle as Serializable values.
     */
    public static void start(Activity context, StoreBean store, ArrayList<WaiMaiCartBean> cartList) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", FROM_SHOP_CART);
        bundle.putSerializable("store", store);
        bundle.putSerializable("data", cartList);
        ActivityUtils.startActivityWithBundle(context, SubmitWaimaiOrderActivity.class, bundle);
    }

    /**
     * Entry point for paying an existing order; only the code is passed, and everything else is
     * fetched.
     */
    public static void startWithCode(Activity context, String orderCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", FROM_ORDER_DETAIL);
        bundle.putString("code", orderCode);
        ActivityUtils.startActivityWithBundle(context, SubmitWaimaiOrderActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_submit_waimai_order;
    }

    @Override
    protected int getEventBusMode() {
        return 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppCommon.syncCardInfo();
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        scrollView = findViewById(R.id.nestScrollView);
        pickupRadio = findViewById(R.id.tv_pickup);
        deliveryRadio = findViewById(R.id.tv_delivery);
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
        couponText = findViewById(R.id.tv_coupon);
        giftCouponLayout = findViewById(R.id.rl_gift_coupon);
        giftCouponText = findViewById(R.id.tv_gift_coupon);
        freightLayout = findViewById(R.id.rl_freight);
        freightText = findViewById(R.id.tv_freight);
        remarkEdit = findViewById(R.id.et_remark);
        payWayList = findViewById(R.id.lv_payway);
        invoiceLayout = findViewById(R.id.layout_invoice);
        invoiceText = findViewById(R.id.tv_invoice);
        realPayText = findViewById(R.id.tv_real_pay);
        payButton = findViewById(R.id.btn_pay);

        goodsRecycler.setLayoutManager(new LinearLayoutManager(getSelf()));
        // Nested scrolling is off so the goods list scrolls together with the outer
        // NestedScrollView rather than on its own.
        goodsRecycler.setNestedScrollingEnabled(false);
        goodsRecycler.setFocusableInTouchMode(false);
        goodsAdapter = new WaimaiSubmitOrderGoodsAdapter();
        goodsAdapter.bindToRecyclerView(goodsRecycler);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initData() {
        // Created before anything else so that Alipay results can later be routed back through it.
        payHandler = new ActivityHandler(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing "from" key means cart mode.
            fromType = bundle.getInt("from", FROM_SHOP_CART);
            if (fromType == FROM_ORDER_DETAIL) {
                orderCode = bundle.getString("code", "");
            } else {
                store = (StoreBean) bundle.getSerializable("store");
                ArrayList<WaiMaiCartBean> cartList = (ArrayList<WaiMaiCartBean>) bundle.getSerializable("data");
                if (cartList != null) {
                    // Each cart entry is copied field by field into an OrderGoodsBean, the row
                    // type that detail mode also uses.
                    for (WaiMaiCartBean cart : cartList) {
                        OrderGoodsBean goods = new OrderGoodsBean();
                        goods.setGoodsTitle(cart.getTitle());
                        goods.setGoodsImage(cart.getImageUrl());
                        goods.setGoodsPrice(cart.getPrice());
                        goods.setCostPrice(cart.getCostPrice());
                        goods.setGoodsQuantity(cart.getGoodsQuantity());
                        goods.setGoodsPropery(cart.getGoodsProperty());
                        goods.setGoodsBaseId(cart.getGoodsBaseId());
                        goods.setGoodsRelationId(cart.getGoodsRelationId());
                        goods.setProductBaseId(cart.getProductBaseId());
                        orderGoods.add(goods);
                    }
                }
            }
        }

        payWays = new ArrayList<>();
        // One PayWayBean per index of the parallel arrays. Only the card entry (type 3) gets a
        // balance, taken from the stored VIP card's totalmoney, which must parse as a number.
        for (int i = 0; i < payNames.length; i++) {
            PayWayBean payWay = new PayWayBean();
            payWay.setIcon(payIcons[i]);
            payWay.setName(payNames[i]);
            payWay.setType(payTypes[i]);
            if (payTypes[i] == 3) {
                CardInfoBean card = AppCommon.getVipCard(getSelf());
                if (card != null) {
                    payWay.setBalance(Double.parseDouble(card.getTotalmoney()));
                }
            }
            payWays.add(payWay);
        }
        // Card payment starts selected, which is why the invoice row starts hidden; invoices are
        // offered only for non-card payments.
        payMethod = payWays.get(0).getType();
        payWayAdapter = new PayWayAdapter2(getSelf(), payWays);
        payWayList.setAdapter(payWayAdapter);
        invoiceLayout.setVisibility(View.GONE);

        // Detail mode locks the inputs and waits for the server; cart mode needs a store before it
        // can show the pickup and delivery options that store allows.
        if (fromType == FROM_ORDER_DETAIL) {
            setEditEnabled(false);
            loadOrderDetail();
        } else if (store != null) {
            pickupRadio.setVisibility(store.getIsWaimaiSelfTake() == 1 ? View.VISIBLE : View.GONE);
            deliveryRadio.setVisibility(store.getIsWaimaiOpenSend() == 1 ? View.VISIBLE : View.GONE);
            pickStoreText.setText(store.getStoreName());
            goodsAdapter.setNewData(orderGoods);
            totalMoneyText.setText(String.format("总计: ¥%s", PriceFormatter.formatPrice(getGoodsTotal())));
            // Delivery is the default when the store delivers, otherwise pickup. Example:
            // isWaimaiOpenSend 0 with isWaimaiSelfTake 1 shows only the pickup option, and it is
            // checked.
            setOrderType(store.getIsWaimaiOpenSend() == 1 ? 2 : 1);
            loadDefaultAddress();
        }
    }

    /**
     * Leaves payWayList and payButton untouched, so detail mode can still choose a payment way and
     * pay.
     */
    private void setEditEnabled(boolean enabled) {
        pickupRadio.setEnabled(enabled);
        deliveryRadio.setEnabled(enabled);
        addCneeLayout.setEnabled(enabled);
        cneeInfoText.setEnabled(enabled);
        pickerNameEdit.setEnabled(enabled);
        pickerPhoneEdit.setEnabled(enabled);
        timeText.setEnabled(enabled);
        couponLayout.setEnabled(enabled);
        giftCouponLayout.setEnabled(enabled);
        remarkEdit.setEnabled(enabled);
        invoiceLayout.setEnabled(enabled);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        pickupRadio.setOnClickListener(this);
        deliveryRadio.setOnClickListener(this);
        addCneeLayout.setOnClickListener(this);
        cneeInfoText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        giftCouponLayout.setOnClickListener(this);
        invoiceLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        // Picking a non-card way shows the invoice row and scrolls to the bottom after layout so
        // the row comes into view; picking the card hides it again.
        payWayList.setOnItemClickListener((parent, view, position, id) -> {
            payWayAdapter.setSelectedPosition(position);
            payMethod = payWays.get(position).getType();
            invoiceLayout.setVisibility(payMethod == 3 ? View.GONE : View.VISIBLE);
            if (payMethod != 3) {
                scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
            }
        });
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.tv_pickup:
                setOrderType(1);
                break;
            case R.id.tv_delivery:
                setOrderType(2);
                break;
            case R.id.rl_add_complete_cnee_info:
            case R.id.tv_cnee_info:
                openAddressManage();
                break;
            case R.id.tv_time:
                loadServerTime();
                break;
            // A coupon and a gift coupon cannot both be used: each picker is refused while the
            // other kind is set, and the event handlers also clear the other kind.
            case R.id.rl_coupon:
                if (giftCoupon != null) {
                    AppUtils.showToast(getSelf(), "优惠券和礼品券不能同时使用");
                    return;
                }
                SelectMyCouponActivity.launch(getSelf(), store, orderType, takeTime, orderGoods, coupon, SelectMyCouponActivity.FROM_ORDER);
                break;
            case R.id.rl_gift_coupon:
                if (coupon != null) {
                    AppUtils.showToast(getSelf(), "礼品券和优惠券不能同时使用");
                    return;
                }
                SelectGiftingCouponActivity.start(getSelf(), store, orderType, takeTime, orderGoods, giftCoupon, SelectGiftingCouponActivity.FROM_COUNTRY_SEND);
                break;
            case R.id.layout_invoice:
                // The invoice editor receives the current pay amount, which may still be the local
                // estimate.
                EditTempInvoiceActivity.start(getSelf(), 0, EditTempInvoiceActivity.CONTENT_GOODS, getPayAmount());
                break;
            case R.id.btn_pay:
                onPayClick();
                break;
            default:
                break;
        }
    }

    /**
     * Switching between pickup and delivery clears the chosen time, because the time slots depend
     * on the type. Calling it with the same type, as onAddressEvent does, keeps the time and only
     * refreshes layout and price. Delivery shows the add-address row while no address is set and
     * the address text once one is; pickup shows the contact fields.
     */
    private void setOrderType(int type) {
        if (orderType != type) {
            takeTime = "";
            timeText.setText("");
        }
        orderType = type;
        pickupRadio.setChecked(type == 1);
        deliveryRadio.setChecked(type == 2);
        addCneeLayout.setVisibility(type == 2 && address == null ? View.VISIBLE : View.GONE);
        cneeInfoText.setVisibility(type == 2 && address != null ? View.VISIBLE : View.GONE);
        editCneeLayout.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        freightLayout.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        timeNameText.setText(type == 1 ? getResources().getString(R.string.pick_up_time) : "送达时间");
        refreshRealPay();
    }

    /**
     * Opens the address list in selection mode for this store; the chosen address comes back as an
     * AddressBean event handled by onAddressEvent.
     */
    private void openAddressManage() {
        Bundle bundle = new Bundle();
        bundle.putInt(AddressManageActivity.KEY_FROM, AddressManageActivity.FROM_TAKE_OUT);
        bundle.putBoolean(AddressManageActivity.KEY_IS_USE, true);
        bundle.putSerializable(AddressManageActivity.KEY_STORE, store);
        ActivityUtils.startActivityWithBundle(getSelf(), AddressManageActivity.class, bundle);
    }

    /**
     * Errors are ignored here, and the user can still choose an address by hand.
     */
    private void loadDefaultAddress() {
        Map<String, Object> params = new HashMap<>();
        params.put("storeId", store.getStoreId());
        WaiMaiApi.getInstance().getMyAddressList(getSelf(), params, new SimpleApiCallback<List<AddressBean>>() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onSuccess(List<AddressBean> list) {
                // Skipped if an address was chosen while the request was out, so a late response
                // never replaces the user's pick. Only the first address that is both default and
                // enabled is used.
                if (list == null || address != null) return;
                for (AddressBean bean : list) {
                    if (bean.isDefault() && bean.isEnabled()) {
                        onAddressEvent(bean);
                        break;
                    }
                }
            }
        });
    }

    /**
     * The picker is built from server time when it is available; on error, or when the tick value
     * is not positive, it gets null instead.
     */
    private void loadServerTime() {
        SystemVersionApi.getInstance().getSystemDateTimeTicks(getSelf(), true, new SimpleApiCallback<Long>() {
            @Override
            public void onError(int code, String msg) {
                showTimeSelect(null);
            }

            @Override
            public void onSuccess(Long ticks) {
                showTimeSelect(ticks != null && ticks > 0 ? DateUtils.secondsToDate(ticks) : null);
            }
        });
    }

    private void showTimeSelect(Date serverDate) {
        timeList = AppCommon.buildBuyTimeList(serverDate, orderType);
        // An empty slot list means no time is left for this order type, so the popup is not shown.
        if (timeList.isEmpty()) {
            AppUtils.showToast(getSelf(), "今日已无可选时间");
            return;
        }
        // The popup and its listener are created once and reused; setDates refreshes the content
        // each time.
        if (timeSelectPopup == null) {
            timeSelectPopup = new TimeSelectPopupWindow(getSelf());
            timeSelectPopup.setOnTimeSelectListener((dateIndex, timeIndex) -> {
                String day = timeList.get(dateIndex).getDay();
                String hour = timeList.get(dateIndex).getHours().get(timeIndex);
                // Example: day D and hour entry H give takeTime "D H:00" for the server, while the
                // label shows the formatted day followed by H.
                takeTime = String.format("%s %s:00", day, hour);
                timeText.setText(String.format("%s %s", DateUtils.formatDate(day, 8), hour));
                timeSelectPopup.H();
            });
        }
        timeSelectPopup.setDates(timeList);
        timeSelectPopup.d();
    }

    private void loadOrderDetail() {
        // Without a code nothing loads, and the locked form stays blank.
        if (TextUtils.isEmpty(orderCode)) return;
        Map<String, Object> params = new HashMap<>();
        params.put("orderCode", orderCode);
        WaiMaiApi.getInstance().getOrderDetail(getSelf(), params, new SimpleApiCallback<OrderDetailBean>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(), code, msg);
            }

            @Override
            public void onSuccess(OrderDetailBean bean) {
                if (bean != null) showOrderDetail(bean);
            }
        });
    }

    /**
     * Fills the locked form from the server order. Only the radio for the order's type is shown,
     * and goods, totals, freight and pay amount come straight from the order rather than from the
     * local price logic.
     */
    private void showOrderDetail(OrderDetailBean bean) {
        orderDetail = bean;
        orderType = bean.getOrderType();
        pickupRadio.setVisibility(orderType == 1 ? View.VISIBLE : View.GONE);
        deliveryRadio.setVisibility(orderType == 2 ? View.VISIBLE : View.GONE);
        pickupRadio.setChecked(orderType == 1);
        deliveryRadio.setChecked(orderType == 2);
        addCneeLayout.setVisibility(View.GONE);
        cneeInfoText.setVisibility(orderType == 2 ? View.VISIBLE : View.GONE);
        editCneeLayout.setVisibility(orderType == 1 ? View.VISIBLE : View.GONE);
        freightLayout.setVisibility(orderType == 2 ? View.VISIBLE : View.GONE);
        cneeInfoText.setText(String.format("%s %s\n%s", bean.getContactName(), bean.getContactPhone(), bean.getAddress()));
        pickStoreText.setText(bean.getStoreName());
        pickerNameEdit.setText(bean.getContactName());
        pickerPhoneEdit.setText(bean.getContactPhone());
        timeNameText.setText(orderType == 1 ? getResources().getString(R.string.pick_up_time) : "送达时间");
        timeText.setText(DateUtils.formatDate(bean.getConfrimReceiveTime(), 3));
        freightText.setText(String.format("¥%s", PriceFormatter.formatPrice(bean.getFreightMoney())));

        orderGoods.clear();
        if (bean.getOrderGoodsList() != null) {
            orderGoods.addAll(bean.getOrderGoodsList());
        }
        goodsAdapter.setNewData(orderGoods);
        totalMoneyText.setText(String.format("总计: ¥%s", PriceFormatter.formatPrice(bean.getOrderMoney())));

        if (bean.getDiscountList() != null && !bean.getDiscountList().isEmpty()) {
            // Only the first discount is shown: type 1 goes to the coupon text, and any other type
            // goes to the gift coupon text.
            DiscountCouponBean discount = bean.getDiscountList().get(0);
            (discount.getDiscountCouponType() == 1 ? couponText : giftCouponText).setText(discount.getDiscountCouponName());
        }
        remarkEdit.setText(bean.getRemark());
        realPayText.setText(String.format("¥%s", PriceFormatter.formatPrice(bean.getPayMoney())));
    }

    /**
     * Sum of price × quantity; for example, 2 × 12.5 plus 1 × 30 gives 55.0.
     */
    private double getGoodsTotal() {
        double total = 0;
        for (OrderGoodsBean goods : orderGoods) {
            total += goods.getGoodsPrice() * goods.getGoodsQuantity();
        }
        return total;
    }

    /**
     * Pickup has no freight. Delivery uses the server preview when one is present, and otherwise
     * AppCommon's local calculation from the goods total.
     */
    private double getFreight() {
        if (orderType != 2) return 0;
        if (orderPreview != null) return orderPreview.getFreightMoney();
        return AppCommon.calcWaimaiFreight(getSelf(), getGoodsTotal());
    }

    /**
     * Detail mode uses the order's payMoney. Cart mode prefers the preview's amount, and otherwise
     * estimates goods + freight − discount, where a coupon's je takes precedence over a gift
     * coupon's price. The result is never below 0. Example: 55 + 5 − 10 = 50, while 55 + 5 − 80 =
     * −20 becomes 0.
     */
    private double getPayAmount() {
        double pay;
        if (fromType == FROM_ORDER_DETAIL) {
            pay = orderDetail == null ? 0 : orderDetail.getPayMoney();
        } else if (orderPreview != null) {
            pay = orderPreview.getPayAmount();
        } else {
            double discount = coupon != null ? coupon.getJe() : giftCoupon != null ? giftCoupon.getPrice() : 0;
            pay = getGoodsTotal() + getFreight() - discount;
        }
        return pay < 0 ? 0 : pay;
    }

    /**
     * Shows the local freight at once, then asks the server to price the current type, address,
     * goods and discounts. onFinish rewrites freight and pay from the preview if one arrived,
     * otherwise from the local estimate; an error is also shown with a note that the prices are
     * for reference only.
     */
    private void refreshRealPay() {
        if (fromType == FROM_ORDER_DETAIL || store == null) return;
        orderPreview = null;
        freightText.setText(String.format("¥%s", PriceFormatter.formatPrice(getFreight())));
        Map<String, Object> params = new HashMap<>();
        params.put("storeId", store.getStoreId());
        params.put("orderType", orderType);
        if (orderType == 2 && address != null) {
            // The consignee is sent only for delivery, and only when an address has been chosen.
            params.put("consigneeId", address.getConsigneeId());
        }
        params.put("goodsList", buildGoodsList());
        params.put("discountList", buildDiscountList());
        WaiMaiApi.getInstance().previewOrder(getSelf(), params, new SimpleApiCallback<OrderPreviewBean>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(), code, "以下价格仅供参考，以实际付款为准." + msg);
            }

            @Override
            public void onSuccess(OrderPreviewBean bean) {
                orderPreview = bean;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                freightText.setText(String.format("¥%s", PriceFormatter.formatPrice(getFreight())));
                realPayText.setText(String.format("¥%s", PriceFormatter.formatPrice(getPayAmount())));
            }
        });
    }

    /**
     * Refreshes the card balance on login events. Index 0 is the card entry because payTypes[0] is
     * 3; with no card, the balance shows 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardInfoEvent(LoginEvent event) {
        if (payWays == null || payWayAdapter == null) return;
        CardInfoBean card = AppCommon.getVipCard(getSelf());
        payWays.get(0).setBalance(card == null ? 0.00d : Double.parseDouble(card.getTotalmoney()));
        payWayAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressEvent(AddressBean bean) {
        // Detail mode ignores addresses, because the order's consignee is fixed.
        if (bean == null || fromType == FROM_ORDER_DETAIL) return;
        address = bean;
        cneeInfoText.setText(String.format("%s %s\n%s", bean.getRealName(), bean.getPhone(), bean.getFullAddress()));
        // Re-applies the current type so the address rows switch from "add" to the filled text,
        // and the price is previewed again with the new consignee.
        setOrderType(orderType);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCouponEvent(CouponMessageEvent event) {
        // A coupon event with isUse false clears the coupon; choosing a coupon drops any gift
        // coupon.
        coupon = event.isUse() ? event.getCoupon() : null;
        if (coupon != null) giftCoupon = null;
        refreshCouponText();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftCouponEvent(GiftCouponMessageEvent event) {
        // A null gift coupon clears the choice; a non-null one drops any coupon.
        giftCoupon = event.getCoupon();
        if (giftCoupon != null) coupon = null;
        refreshCouponText();
    }

    private void refreshCouponText() {
        couponText.setText(coupon == null ? "" : coupon.getTicketname());
        giftCouponText.setText(giftCoupon == null ? "" : giftCoupon.getProductname());
        refreshRealPay();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveInvoiceEvent(TempInvoiceEvent event) {
        // Kept for submitPayment, which sends it only when payment is not by card.
        invoice = event.getTempInvoice();
        invoiceText.setText(invoice == null ? "" : invoice.getInvoiceTitle());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayResultEvent(WXPayEvent event) {
        // Type 1 matches the value that paymentCallback passes to payWeChat, so only this screen's
        // payments are handled; errCode 0 means success and anything else means failure.
        if (event.getType() != 1) return;
        BaseResp resp = event.getResp();
        if (resp == null || resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) return;
        if (resp.errCode != 0) {
            onPayFailed();
        } else {
            onPaySuccess();
        }
    }

    /**
     * Cart mode validates the form first. Card payment needs a bound card and then a confirm
     * dialog showing the amount, whose button calls onPayDialogConfirm; WeChat and Alipay submit
     * directly.
     */
    private void onPayClick() {
        if (fromType == FROM_SHOP_CART && !checkOrderInfo()) return;
        if (payMethod == 3) {
            if (!AppCommon.hasVipCard(getSelf())) {
                AppCommon.showBindCardOrSettingDialog(getSelf());
                return;
            }
            if (payMethodDialog == null) {
                // Created once with its listener; the method label and price are updated on each
                // click.
                payMethodDialog = new PayMethodPopDialog(getSelf()).setButtonClickListener(this::onPayDialogConfirm);
            }
            payMethodDialog.setPayMethod(getResources().getString(R.string.mier_card))
                    .setPrice(PriceFormatter.format(getPayAmount()));
            if (!payMethodDialog.m()) {
                payMethodDialog.d();
            }
        } else {
            submitPayment();
        }
    }

    private void onPayDialogConfirm(BasePopupWindow popupWindow) {
        popupWindow.H();
        submitPayment();
    }

    /**
     * Returns false without a message when the store or goods are missing. Pickup needs a
     * non-blank name and a phone number accepted by checkPhoneNumber; delivery needs an address.
     * Both need a chosen time.
     */
    private boolean checkOrderInfo() {
        if (store == null || orderGoods.isEmpty()) return false;
        if (orderType == 1) {
            if (TextUtils.isEmpty(pickerNameEdit.getText().toString().trim())) {
                AppUtils.showToast(getSelf(), "请填写提货人姓名");
                return false;
            }
            if (!AppUtils.checkPhoneNumber(getSelf(), pickerPhoneEdit.getText().toString().trim())) {
                return false;
            }
        } else if (address == null) {
            AppUtils.showToast(getSelf(), "请完善收货人信息");
            return false;
        }
        if (TextUtils.isEmpty(takeTime)) {
            AppUtils.showToast(getSelf(), orderType == 1 ? "请选择自提时间" : "请选择送达时间");
            return false;
        }
        return true;
    }

    /**
     * Repeats the card check because the dialog path can run later than onPayClick. Detail mode
     * pays the existing order by its code only. Cart mode re-validates and creates the order with
     * contact, store, goods, type, time, remark, optional invoice and discounts. Both modes report
     * to paymentCallback.
     */
    private void submitPayment() {
        String cardNo = "";
        if (payMethod == 3) {
            if (!AppCommon.hasVipCard(getSelf())) {
                AppCommon.showBindCardOrSettingDialog(getSelf());
                return;
            }
            cardNo = AppCommon.getVipCard(getSelf()).getCardno();
        }
        Map<String, Object> param = new HashMap<>();
        param.put("payMethod", payMethod);
        param.put("payCardNO", cardNo);
        if (fromType == FROM_ORDER_DETAIL) {
            if (orderDetail == null) return;
            param.put("orderCode", orderDetail.getOrderCode());
            WaiMaiApi.getInstance().payOrder(getSelf(), param, paymentCallback);
            return;
        }
        if (!checkOrderInfo()) return;
        if (orderType == 1) {
            // Spaces inside the pickup name are removed, not only trimmed from the ends.
            param.put("contactName", pickerNameEdit.getText().toString().trim().replaceAll(" ", ""));
            param.put("contactPhone", pickerPhoneEdit.getText().toString().trim());
        } else {
            param.put("contactName", address.getRealName());
            param.put("contactPhone", address.getPhone());
            param.put("consigneeId", address.getConsigneeId());
        }
        param.put("storeId", store.getStoreId());
        param.put("goodsList", buildGoodsList());
        param.put("orderType", orderType);
        param.put("takeTime", takeTime);
        param.put("remark", remarkEdit.getText().toString().trim());
        if (payMethod != 3 && invoice != null) {
            param.put("invoiceId", invoice.getInvoiceId());
        }
        param.put("discountList", buildDiscountList());
        WaiMaiApi.getInstance().createOrder(getSelf(), param, paymentCallback);
    }

    /**
     * Builds the server line items: the goods price is sent as price and the cost price as
     * vipPrice.
     */
    private List<QGSSubmitGoodsBean> buildGoodsList() {
        List<QGSSubmitGoodsBean> goodsList = new ArrayList<>();
        for (OrderGoodsBean goods : orderGoods) {
            QGSSubmitGoodsBean submitGoods = new QGSSubmitGoodsBean();
            submitGoods.setGoodsBaseId(goods.getGoodsBaseId());
            submitGoods.setGoodsQuantity(goods.getGoodsQuantity());
            submitGoods.setGoodsRelationId(goods.getGoodsRelationId());
            submitGoods.setPrice(goods.getGoodsPrice());
            submitGoods.setVipPrice(goods.getCostPrice());
            goodsList.add(submitGoods);
        }
        return goodsList;
    }

    /**
     * In practice this holds at most one entry, since the event handlers keep coupon and gift
     * coupon exclusive. Type 1 is a coupon with its card number; type 2 is a gift coupon with an
     * empty card number.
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

    private SimpleApiCallback<PaymentResultBean> paymentCallback = new SimpleApiCallback<PaymentResultBean>() {
        @Override
        public void onError(int code, String msg) {
            if (code == -39) {
                AppCommon.showBindCardOrSettingDialog(getSelf());
            } else if (code == -40) {
                AppCommon.showInsufficientBalanceDialog(getSelf());
            } else {
                AppUtils.handleErrorCode(getSelf(), code, msg);
            }
        }

        @Override
        public void onSuccess(PaymentResultBean result) {
            // An order already settled by the server (isPayed) goes straight to success. Otherwise
            // paymentrequest is parsed as JSON for WeChat when the method is "1", or passed as is
            // to Alipay with payHandler when it is "2"; any other method does nothing. A
            // paymentrequest that is not valid JSON throws, and the exception is only logged.
            if (result == null) return;
            if (result.isPayed()) {
                onPaySuccess();
                return;
            }
            if ("1".equals(result.getPayMethod())) {
                try {
                    PaymentHelper.getInstance().payWeChat(getSelf(), 1, new JSONObject(result.getPaymentrequest()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("2".equals(result.getPayMethod())) {
                PaymentHelper.getInstance().payAlipay(getSelf(), result.getPaymentrequest(), payHandler);
            }
        }
    };

    /**
     * Handles the Alipay result posted by PaymentHelper: the message object is the result map,
     * status "9000" (Alipay's success code) counts as paid, and any other status is a failure.
     */
    public void handlePayMessage(Message message) {
        if (message.what == PaymentHelper.PAY_RESULT_WHAT) {
            @SuppressWarnings("unchecked")
            AliPayResult aliPayResult = new AliPayResult((Map<String, String>) message.obj);
            if (TextUtils.equals(aliPayResult.getResultStatus(), "9000")) {
                onPaySuccess();
            } else {
                onPayFailed();
            }
        }
    }

    /**
     * store is set only in cart mode, so only a cart checkout syncs that store's takeout cart
     * before the success screen opens.
     */
    private void onPaySuccess() {
        AppUtils.showToast(getSelf(), "支付成功");
        if (store != null) {
            AppCommon.syncWaimaiCart(store.getStoreId(), 0);
        }
        AppCommon.startSuccess(getSelf(), 0, null, true);
    }

    private void onPayFailed() {
        AppUtils.showToast(getSelf(), "支付失败");
        AppCommon.openMainActivity(getSelf(), true, 0);
    }

    /**
     * Holds the activity through a weak reference so a late Alipay result does not keep a closed
     * screen alive; the message is dropped if the activity is gone.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<SubmitWaimaiOrderActivity> activityRef;

        ActivityHandler(SubmitWaimaiOrderActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SubmitWaimaiOrderActivity activity = activityRef.get();
            if (activity != null) {
                activity.handlePayMessage(msg);
            }
        }
    }
}
