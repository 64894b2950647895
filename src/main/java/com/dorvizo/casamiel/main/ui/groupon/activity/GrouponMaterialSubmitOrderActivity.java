/*
 * Runs the checkout screen for a group-buy order of physical goods, either creating a new order
 * from a GrouponSubmitBean or paying an existing one from a GrouponOrderDetailBean. The mode comes
 * from the "from" extra that start() packs into the Bundle. initView binds widgets, and initData
 * reads the extras, builds the three pay-way rows and adapters, then calls loadData. EventBus
 * subscribers take address, coupon, gift coupon, invoice, login and WeChat results from other
 * screens. The shown price comes from a server preview when one exists, otherwise from
 * calcPayAmount. Paying goes through createOrder or payOrder, whose shared paymentCallback
 * launches WeChat or Alipay; Alipay results return through ActivityHandler.
 */
package com.dorvizo.casamiel.main.ui.groupon.activity;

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

import androidx.annotation.IntDef;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.dialog.PayMethodPopDialog;
import com.dorvizo.casamiel.main.modle.bean.countrysend.DiscountCouponBean;
import com.dorvizo.casamiel.main.modle.bean.countrysend.OrderPreviewBean;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponOrderDetailBean;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponOrderGoodsBean;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponSubmitBean;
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
import com.dorvizo.casamiel.main.ui.groupon.adapter.GrouponMaterialSubmitGoodsAdapter;
import com.dorvizo.casamiel.main.ui.groupon.adapter.GrouponSubmitPayWayAdapter;
import com.dorvizo.casamiel.main.ui.my.activity.AddressManageActivity;
import com.dorvizo.casamiel.main.ui.my.activity.EditTempInvoiceActivity;
import com.dorvizo.casamiel.main.ui.recycleview.CustomDecoration;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.main.ui.store.activity.SelectMyCouponActivity;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.dorvizo.casamiel.utils.PaymentHelper;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.widget.MyClearEditText;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import razerdp.basepopup.BasePopupWindow;

import unnamed.GroupPurchaseApi;
import unnamed.MallApi;
import unnamed.SimpleApiCallback;

/**
 * Each field below is screen state shared by the lifecycle methods, click handlers, EventBus
 * subscribers and network callbacks, all of which run on the main thread.
 */
public class GrouponMaterialSubmitOrderActivity extends BaseActivity {
    private ImageButton ibBack;
    private NestedScrollView nestScrollView;      //创建支持滚动嵌套的ScrollView控件
    private RelativeLayout rl_add_complete_cnee_info;
    private TextView tv_cnee_info;
    private LinearLayout ll_edit_cnee_info;
    private TextView tv_pick_store;         //自取提货点
    private MyClearEditText et_picker_name;   //提货人姓名
    private MyClearEditText et_picker_phone;  //提货人电话
    private RecyclerView mRecycleView_goods;            //订单商品列表展示
    private RelativeLayout rl_coupon,rl_gift_coupon;            //优惠券，礼品卡
    private RelativeLayout rl_freight;          //运费
    private TextView tv_coupon,tv_gift_coupon; //优惠券，礼品卡内容展示
    private TextView tv_freight;            //运费
    private LinearLayout ll_remark;             //备注
    private EditText et_remark;
    private RecyclerView mRecycleView_payway;           //支付方式选择列表
    private TextView tv_real_pay;               //实际支付
    private View layout_invoice;      //发票信息
    private TextView tv_invoice;

    private Button btn_pay;        //支付

    /**
     * Passed to updateAddressVisibility, which tests only for ADDRESS_TYPE_SELECTED, so any other
     * value counts as "no address".
     */
    private int ADDRESS_TYPE_NONE = 0;      //当前地址状态：无地址信息
    private int ADDRESS_TYPE_SELECTED = 1;      //当前地址状态：展示已选择地址
    private GrouponMaterialSubmitGoodsAdapter goodsAdapter;      //订单商品Adapter
    private GrouponSubmitPayWayAdapter payWayAdapter;            //支付方式选择Adapter



    /**
     * Set only in new-order mode, from the "data" extra; requestOrderPreview and submitOrder read
     * grouponId and leaderCode from it.
     */
    private GrouponSubmitBean submitBean;               //提交订单数据
    /**
     * Set only when fromType is FROM_ORDER_DETAIL; fillOrderDetail reads it without a null check.
     */
    private GrouponOrderDetailBean orderDetail;         //订单详情
    /**
     * Stays null until onAddressEvent receives a bean; submitOrder refuses to create an order
     * while it is null.
     */
    private AddressBean address;                        //选中地址
    private ArrayList<GrouponOrderGoodsBean> goodsList; //商品信息集合
    private ArrayList<PayWayBean> payWayList;           //支付方式集合
    private int payType;                                //当前选中的支付类型
    /**
     * coupon and giftCoupon are kept mutually exclusive: each event handler clears the other when
     * it sets its own, and the open methods refuse to start while the other one is set.
     */
    private CouponBean coupon;                          //当前选中的优惠券
    private GiftCouponBean giftCoupon;                  //当前选中的礼品券
    private TempInvoiceBean tempInvoice;                //当前选中的发票信息
    /**
     * Null until a preview succeeds. Once set, its payAmount overrides the local calcPayAmount
     * result wherever an amount is shown or confirmed.
     */
    private OrderPreviewBean orderPreview;            //订单信息预览

    private PayMethodPopDialog payMethodDialog;           //支付确认弹窗

    /**
     * Created in initData and, if needed, recreated in paymentCallback; handed to the Alipay
     * helper so the result comes back to handlePayMessage on the main thread.
     */
    private Handler handler;
    /**
     * Filled by paymentCallback.onSuccess; the success paths read its order code and use an empty
     * string when it is null.
     */
    private QGSPaymentResultBean paymentResult;                     //支付响应结果

    Handler uiHandler = null;

    /**
     * Parallel arrays: index i of each array describes one pay row. The loop in initData runs to
     * payWayNames.length and indexes the other two arrays, so all three must keep the same length
     * and order.
     */
    private int[] payWayIcons = {R.drawable.icon_pay_mek, R.drawable.icon_pay_wx, R.drawable.icon_pay_zfb};
    private String[] payWayNames = {"蜜兒卡支付", "微信支付", "支付宝支付"};
    /**
     * These type codes are what payType holds and what is sent as "paymethod". paymentCallback
     * treats "1" as WeChat and "2" as Alipay, and the code treats 3 as the member card.
     */
    private int[] payWayTypes = {3, 1, 2};

    /**
     * Values for the "from" extra. FROM_ORDER_DETAIL switches the whole screen into
     * pay-an-existing-order mode; the other three only change orderSource and orderType.
     */
    public final static int FROM_GOODS = 0;
    public final static int FROM_CART = 1;
    public final static int FROM_SHOP = 2;
    public final static int FROM_ORDER_DETAIL = 3;

    //订单来源方式
    private int fromType = FROM_SHOP;
    /**
     * initData sets this to 2 for FROM_SHOP and to 1 for the other new-order sources.
     */
    private int orderSource = 1;
    //订单方式
    private int orderType = 0;

    /**
     * Freight from the last preview, reset to 0 when the preview is null; calcPayAmount adds it to
     * the goods total.
     */
    private double freightMoney = 0;

    /**
     * Only onCardInfoEvent reads this, and no method assigns it, so it stays 0. Index 0 is the
     * member-card row, because payWayTypes starts with 3.
     */
    private int selectedPayIndex = 0;      //已选中支付方式位置

    /**
     * Lint-level restriction so callers of start() pass one of the four FROM_ constants.
     */
    @IntDef({FROM_GOODS, FROM_CART, FROM_SHOP, FROM_ORDER_DETAIL})
    @interface from {
    }

    /**
     * @param from     入口判断
     * @param orderDetail 订单详情数据
     * @param submitBean 订单提交参数数据
     *
     */

    public static void start(Context context, @from int from,GrouponSubmitBean submitBean, GrouponOrderDetailBean orderDetail) {
        // The "data" key carries orderDetail when from is FROM_ORDER_DETAIL and submitBean
        // otherwise. A null payload leaves the key absent, and initData then leaves the matching
        // field null.
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        if (from == FROM_ORDER_DETAIL) {
            if (orderDetail != null) {
                bundle.putSerializable("data", orderDetail);
            }
        } else {
            if (submitBean != null) {
                bundle.putSerializable("data", submitBean);
            }
        }
        ActivityUtils.startActivityWithBundle(context, GrouponMaterialSubmitOrderActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_groupon_material_submit_order;
    }

    @Override
    protected int getEventBusMode() {
        return 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen (for example after binding a
        // card) syncs the card info again.
        AppCommon.syncCardInfo();
    }

    @Override
    protected void initView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        nestScrollView = (NestedScrollView) findViewById(R.id.nestScrollView);
        rl_add_complete_cnee_info = (RelativeLayout) findViewById(R.id.rl_add_complete_cnee_info);
        tv_cnee_info = (TextView) findViewById(R.id.tv_cnee_info);
        ll_edit_cnee_info = (LinearLayout) findViewById(R.id.ll_edit_cnee_info);
        tv_pick_store = (TextView) findViewById(R.id.tv_pick_store);
        et_picker_name = (MyClearEditText) findViewById(R.id.et_picker_name);
        et_picker_phone= (MyClearEditText) findViewById(R.id.et_picker_phone);
        mRecycleView_goods = (RecyclerView) findViewById(R.id.mRecycleView_goods);
        rl_coupon = (RelativeLayout) findViewById(R.id.rl_coupon);
        rl_gift_coupon = (RelativeLayout) findViewById(R.id.rl_gift_coupon);
        rl_freight = (RelativeLayout) findViewById(R.id.rl_freight);
        tv_coupon = (TextView) findViewById(R.id.tv_coupon);
        tv_gift_coupon = (TextView) findViewById(R.id.tv_gift_coupon);
        tv_freight = (TextView) findViewById(R.id.tv_freight);
        ll_remark = (LinearLayout) findViewById(R.id.ll_remark);
        et_remark = (EditText) findViewById(R.id.et_remark);
        mRecycleView_payway = (RecyclerView) findViewById(R.id.mRecycleView_payway);
        tv_real_pay = (TextView) findViewById(R.id.tv_real_pay);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        layout_invoice = findViewById(R.id.layout_invoice);
        tv_invoice = (TextView) findViewById(R.id.tv_invoice);
        // Nested scrolling is turned off on both lists so they scroll as part of the outer
        // NestedScrollView. They are also kept from taking focus in touch mode.
        mRecycleView_goods.setNestedScrollingEnabled(false);
        mRecycleView_goods.setFocusableInTouchMode(false);
        mRecycleView_payway.setNestedScrollingEnabled(false);
        mRecycleView_payway.setFocusableInTouchMode(false);
        mRecycleView_goods.setLayoutManager(new LinearLayoutManager(getSelf()));
        mRecycleView_payway.setLayoutManager(new LinearLayoutManager(getSelf()));
        // Puts a 10dp gap between goods rows; pay rows get a drawable divider instead.
        mRecycleView_goods.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(10.0F), 1));
        mRecycleView_payway.addItemDecoration(new CustomDecoration(getSelf(), 1, R.drawable.recyclerview_divider));

        //其他默认布局状态
        layout_invoice.setVisibility(View.GONE);
        // No method in this class sets the gift-coupon row back to visible.
        rl_gift_coupon.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // The handler is created before any payment can start, so Alipay messages always have a
        // target.
        handler = new ActivityHandler(this);
        if (bundle != null) {
            if (bundle.containsKey("from")) {
                // A missing "from" key keeps the default FROM_SHOP.
                fromType = bundle.getInt("from", FROM_SHOP);
            }
            // Order-detail mode disables consignee, coupon, remark and invoice inputs because the
            // order already exists. New-order mode enables them.
            if (fromType == FROM_ORDER_DETAIL) {
                if (bundle.containsKey("data")) {
                    orderDetail = (GrouponOrderDetailBean) bundle.getSerializable("data");
                }
                setCneeEnabled(false);
            } else {
                // Only FROM_SHOP gets orderSource 2; FROM_GOODS and FROM_CART get 1.
                if(fromType == FROM_SHOP){
                    orderSource = 2;
                }else {
                    orderSource = 1;
                }
                if (bundle.containsKey("data")) {
                    submitBean = (GrouponSubmitBean) bundle.getSerializable("data");
                }
                setCneeEnabled(true);
            }
        }

        //获取订单方式
        switch (fromType) {
            // Maps the entry to the "orderType" sent to the server, e.g. FROM_GOODS gives 2.
            // FROM_ORDER_DETAIL falls to the default 0, but that mode never sends orderType.
            case FROM_SHOP:
                orderType = 3;
                break;
            case FROM_GOODS:
                orderType = 2;
                break;
            case FROM_CART:
                orderType = 1;
                break;
            default:
                orderType = 0;
                break;
        }


        goodsList = new ArrayList<>();
        payWayList = new ArrayList<>();
        // Builds one PayWayBean per pay way, in array order: member card, WeChat, Alipay.
        for (int i = 0; i < payWayNames.length; i++) {
            PayWayBean bean = new PayWayBean();
            bean.setIcon(payWayIcons[i]);
            bean.setName(payWayNames[i]);
            int type = payWayTypes[i];
            bean.setType(type);
            //蜜儿卡支付时填充余额
            if (type == 3) {
                // The card row shows the stored balance when a card exists. getTotalmoney is
                // parsed with Double.parseDouble, so a non-numeric string would throw and abort
                // initData.
                CardInfoBean cardInfo = AppCommon.getVipCard(getSelf());
                if (cardInfo != null) {
                    double balance = Double.parseDouble(cardInfo.getTotalmoney());
                    bean.setBalance(balance);
                }
            }
            payWayList.add(bean);

        }
        // payType starts as the first row's type (3, the member card), matching the adapter's
        // initial selection.
        if (payWayList.size() > 0) {
            payType = payWayList.get(0).getType();
        }

        hideInvoice();

        //商品列表
        goodsAdapter = new GrouponMaterialSubmitGoodsAdapter();
        // The adapter gets the same goodsList object that fillOrderDetail and fillSubmitData later
        // clear and refill.
        goodsAdapter.setNewData(goodsList);
        //支付方式选择
        payWayAdapter = new GrouponSubmitPayWayAdapter();
        payWayAdapter.setNewData(payWayList);
        //绑定adapter
        goodsAdapter.bindToRecyclerView(mRecycleView_goods);
        payWayAdapter.bindToRecyclerView(mRecycleView_payway);

        loadData();
    }

    /**
     * Toggles only the enabled state. Android does not deliver clicks to disabled views, so the
     * listeners in initListener stay silent in detail mode. btn_pay and the pay list are not
     * affected, so paying still works.
     */
    private void setCneeEnabled(boolean enable) {
        rl_add_complete_cnee_info.setEnabled(enable);
        tv_cnee_info.setEnabled(enable);
        et_picker_name.setEnabled(enable);
        et_picker_phone.setEnabled(enable);
        rl_coupon.setEnabled(enable);
        rl_gift_coupon.setEnabled(enable);
        et_remark.setEnabled(enable);
        layout_invoice.setEnabled(enable);
    }

    @Override
    protected void initListener() {
        ibBack.setOnClickListener(this);
        rl_add_complete_cnee_info.setOnClickListener(this);
        tv_cnee_info.setOnClickListener(this);
        rl_coupon.setOnClickListener(this);
        rl_gift_coupon.setOnClickListener(this);
        layout_invoice.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        payWayAdapter.setOnItemClickListener((adapter, view, position) -> onPayWayItemClick(adapter, view, position));
    }

    private void onPayWayItemClick(BaseQuickAdapter adapter, View view, int position) {
        // payType is read back from the adapter's selected position, so the adapter stays the
        // source of truth for the selection.
        payWayAdapter.setSelectedPosition(position);
        payType = payWayList.get(payWayAdapter.getSelectedPosition()).getType();
        //切换支付方式刷新价格
        hideInvoice();
        refreshPrice();
    }

    @Override
    public void onSingleClick(View v) {
        // Both the add-consignee prompt and the consignee text open the address screen.
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.rl_add_complete_cnee_info:        //完善收货人信息
            case R.id.tv_cnee_info:
                openAddressManage();
                break;
            case R.id.layout_invoice:
                openInvoiceEdit();
                break;
            case R.id.rl_coupon:
                openCouponSelect();
                break;
            case R.id.rl_gift_coupon:
                openGiftCoupon();
                break;
            case R.id.btn_pay:
                onPayClick();
                break;
        }
    }

    /**
     * 打开发票编辑页
     */
    private void openInvoiceEdit() {
        // Prefers the server preview amount, falls back to the local calculation, and clamps at 0.
        // onPayClick and the preview callback use the same rule.
        double payAmount = calcPayAmount();
        if (orderPreview != null){
            payAmount = orderPreview.getPayAmount();
        }
        if (payAmount < 0){
            payAmount = 0;
        }
        EditTempInvoiceActivity.start(getSelf(), 0, 1, payAmount);
    }

    /**
     * 选择优惠券
     */
    private void openCouponSelect() {
        // The two discount kinds cannot be combined, so coupon selection is blocked while a gift
        // coupon is set.
        if(giftCoupon != null){
            AppUtils.showToast(getSelf(),"优惠券和礼品券不能同时使用");
            return;
        }
        // Converts the group-buy goods into OrderGoodsBean for the coupon picker: the group-buy
        // price becomes the goods price and the original price the cost price. getSkuCode must be
        // an integer string, e.g. "1024" gives id 1024; otherwise Integer.parseInt throws.
        ArrayList<OrderGoodsBean> orderGoodsBeansList = new ArrayList<>();
        for (GrouponOrderGoodsBean orderGoodsBean : goodsList){
            OrderGoodsBean newBean = new OrderGoodsBean();
            newBean.setGoodsBaseId(Integer.parseInt(orderGoodsBean.getSkuCode()));
            newBean.setGoodsQuantity(orderGoodsBean.getQuantity());
            newBean.setGoodsPrice(orderGoodsBean.getGrouponPrice());
            newBean.setCostPrice(orderGoodsBean.getOriginalPrice());
            orderGoodsBeansList.add(newBean);
        }
        // The current coupon is passed in as the preselected one. The choice comes back as a
        // CouponMessageEvent handled by onCouponEvent.
        SelectMyCouponActivity.launch(getSelf(),null,3,null,orderGoodsBeansList,coupon,4);
    }

    /**
     * 点击礼品券
     */
    private void openGiftCoupon() {
        // Only the exclusivity check lives here; a chosen gift coupon arrives through
        // onGiftCouponEvent.
        if(coupon != null){
            AppUtils.showToast(getSelf(),"礼品券和优惠券不能同时使用");
            return;
        }
    }

    private void openAddressManage() {
        // Opens address management in selection mode. The chosen address is handled by
        // onAddressEvent, which subscribes to AddressBean.
        Bundle bundle = new Bundle();
        bundle.putInt("from", 1);
        bundle.putBoolean("isUse",true);
        ActivityUtils.startActivityWithBundle(this, AddressManageActivity.class, bundle);
    }

    /**
     * 更新收货人显示
     */
    private void updateAddressVisibility(int type) {
        // Both branches keep the freight row visible and the edit row hidden. They differ only in
        // whether the add prompt or the consignee text is shown.
        if (type == ADDRESS_TYPE_SELECTED) {
            rl_add_complete_cnee_info.setVisibility(View.GONE);
            tv_cnee_info.setVisibility(View.VISIBLE);
            ll_edit_cnee_info.setVisibility(View.GONE);
            rl_freight.setVisibility(View.VISIBLE);
        } else {
            rl_add_complete_cnee_info.setVisibility(View.VISIBLE);
            tv_cnee_info.setVisibility(View.GONE);
            ll_edit_cnee_info.setVisibility(View.GONE);
            rl_freight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 处理支付信息
     */
    public void handlePayMessage(Message msg) {
        //支付宝支付结果
        if (msg.what == 12) {
            // Only message what 12 is handled; other messages are ignored. msg.obj must be a
            // Map<String, String>, because the cast is unchecked.
            AliPayResult aliPayResult = new AliPayResult((Map<String, String>) msg.obj);
            LogUtils.debug(logTag, "aliPayResult: " + aliPayResult.toString());
            String resultInfo = aliPayResult.getResult();// 同步返回需要验证的信息
            String resultStatus = aliPayResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                // The order code comes from the last createOrder/payOrder response, or an empty
                // string if there was none.
                showPaySuccess(paymentResult == null ? "" : paymentResult.getOrderCode(), "支付成功");
            } else {
                // 支付宝支付失败
                showPayFail();
            }
        }
    }

    /**
     * No method here sets the invoice row back to visible.
     */
    private void hideInvoice() {
        layout_invoice.setVisibility(View.GONE);
    }

    /**
     * 加载数据
     * 订单详情进入时填充订单数据，否则获取收货人信息、商品信息
     */
    private void loadData() {
        // Detail mode fills everything from orderDetail. New-order mode starts the address request
        // and fills goods, so the price preview may go out before an address arrives.
        if (fromType == FROM_ORDER_DETAIL) {
            fillOrderDetail();
        } else {
            // The address arrives asynchronously, and onAddressEvent does not call refreshPrice.
            // The first preview can therefore lack consigneeId until a later coupon, pay-way or
            // freight event sends a new one.
            loadAddressList();

            //商品信息
            fillSubmitData();
        }
        AppCommon.syncCardInfo();
    }

    private void loadAddressList() {
        MallApi.getInstance().getAddressList(GrouponMaterialSubmitOrderActivity.this, new SimpleApiCallback<List<AddressBean>>() {
            @Override
            public void onSuccess(List<AddressBean> data) {
                //自动选择默认地址
                selectDefaultAddress(data);
            }

            @Override
            public void onError(int i, String msg) {
            }
        });
    }

    private void selectDefaultAddress(List<AddressBean> addressList) {
        // A null or empty list selects nothing.
        if (addressList == null || addressList.isEmpty())
            return;
        // The first default entry wins. If none is marked default, address stays null.
        for (AddressBean addressBean : addressList) {
            if (addressBean.isDefault()) {
                onAddressEvent(addressBean);
                break;
            }
        }
    }


    /**
     * 填充订单详情数据
     */
    private void fillOrderDetail() {
        // Assumes orderDetail is non-null. start() stores it only when non-null, so a missing
        // extra would throw here.
        updateAddressVisibility(ADDRESS_TYPE_SELECTED);
        String address = "";
        if (!TextUtils.isEmpty(orderDetail.getFullAddress())) {
            // Uses PriceFormatter.indexOfNth with a space and 3, and keeps only the text after
            // that index. An index outside the string falls back to the whole address.
            int index = PriceFormatter.indexOfNth(orderDetail.getFullAddress(), " ", 3);
            if (index >= 0 && index < orderDetail.getFullAddress().length()) {
                address = orderDetail.getFullAddress().substring(index + 1);
            } else {
                address = orderDetail.getFullAddress();
            }
        }
        // Same "name phone" plus newline plus address layout as onAddressEvent uses.
        String cnee = String.format("%s %s\n%s", orderDetail.getContactName(), orderDetail.getContactPhone(), address);
        tv_cnee_info.setText(cnee);

        if (goodsList == null) {
            goodsList = new ArrayList<>();
        }
        // Refills the list object already held by the adapter, then hands it over again so the
        // list redraws.
        goodsList.clear();
        goodsList.addAll(orderDetail.getOrderGoodsList());
        goodsAdapter.setNewData(goodsList);

        // The %s of a double prints its default string, e.g. 5.0 shows as "5.0元". Zero or negative
        // discount shows nothing.
        String couponTxt = orderDetail.getDiscountMoney() > 0 ? String.format("%s元", orderDetail.getDiscountMoney()) : "";
        tv_coupon.setText(couponTxt);
        tv_gift_coupon.setText("");
        et_remark.setText(orderDetail.getRemark());
        refreshPrice();
    }

    private void fillSubmitData() {
        // The add prompt stays until an address is chosen. With no submitBean, goods stay empty
        // and no preview is requested.
        updateAddressVisibility(ADDRESS_TYPE_NONE);
        if (submitBean == null){
            return;
        }

        if (goodsList == null) {
            goodsList = new ArrayList<>();
        }
        goodsList.clear();
        goodsList.addAll(submitBean.getGoodsList());
        goodsAdapter.setNewData(goodsList);
        refreshPrice();
    }

    /**
     * 刷新优惠券
     */
    private void refreshCouponText() {
        // Called after either discount changes. Each text is cleared when its discount is null,
        // and then the price is refreshed.
        if (coupon == null) {
            tv_coupon.setText("");
        } else {
            tv_coupon.setText(coupon.getTicketname());
        }
        if(giftCoupon == null){
            tv_gift_coupon.setText("");
        }else {
            tv_gift_coupon.setText(giftCoupon.getProductname());
        }
        refreshPrice();
    }

    /**
     * 刷新价格
     */
    private void refreshPrice() {
        // Detail mode never calls the preview API. It shows the stored payMoney, treating
        // negatives as 0.
        if (fromType == FROM_ORDER_DETAIL) {
            if (orderDetail != null) {
                if (tv_real_pay != null) {
                    double useMoney = 0;
                    if (orderDetail.getPayMoney() >= 0) {
                        useMoney = orderDetail.getPayMoney();
                    }
                    tv_real_pay.setText(String.format("¥%s", PriceFormatter.formatPrice(useMoney)));
                }
                showFreightText();
            }
        } else {
            //刷新运费、金额
            requestOrderPreview();
        }
    }


    /**
     * 刷新订单价格预览
     */
    private void requestOrderPreview() {
        // Preview parameters mirror most of what submitOrder sends for a new order, so the
        // previewed amount matches the order that would be created.
        Map<String,Object> params = new HashMap<>();
        //优惠卷/礼品券信息
        List<DiscountCouponBean> discountCouponBeanList = buildDiscountList();
        params.put("discountList",discountCouponBeanList);

        List<GrouponOrderGoodsBean> orderGoodsBeans = getGoodsList();
        // Only the first goods item is sent. An empty list returns before any request, leaving the
        // price label unchanged.
        if(orderGoodsBeans!=null && !orderGoodsBeans.isEmpty()){
            //只取集合的第一条数据
            GrouponOrderGoodsBean bean = orderGoodsBeans.get(0);
            // consigneeId is omitted until an address has been chosen.
            if (address!=null)
                params.put("consigneeId",address.getConsigneeId());
            //商品编码
            params.put("skuCode",bean.getSkuCode());
            //原价
            params.put("originalPrice",bean.getOriginalPrice());
            //拼团价格
            params.put("grouponPrice",bean.getGrouponPrice());
            //订单方式
            params.put("orderType",orderType);
            //活动类型
            params.put("grouponType",1);
            //活动团号
            params.put("grouponId",submitBean.getGrouponId());
            //购买数量
            params.put("quantity",bean.getQuantity());
            //备注
            params.put("remark",et_remark.getText().toString().trim());
            //支付类型
            params.put("paymethod",payType);
            //团号
            params.put("leaderCode",submitBean.getLeaderCode());
            //商品来源
            params.put("source",1);
        }else {
            return;
        }
        GroupPurchaseApi.getInstance().previewEntityOrder(getSelf(), params, new SimpleApiCallback<OrderPreviewBean>() {
            @Override
            public void onError(int i, String msg) {
                // On error the user sees the message prefixed with a note that prices are only for
                // reference. orderPreview keeps its previous value.
                AppUtils.handleErrorCode(getSelf(),i,"以下价格仅供参考，以实际付款为准."+msg);
            }

            @Override
            public void onSuccess(OrderPreviewBean previewBean) {
                // A null preview resets freight to 0, so the label falls back to the local
                // calculation.
                orderPreview = previewBean;
                if (orderPreview == null){
                    freightMoney = 0;
                } else {
                    freightMoney = orderPreview.getFreightMoney();
                }
            }

            @Override
            public void onFinish() {
                // Recomputes the label from the stored preview, or from calcPayAmount when there
                // is none, using the same clamp as openInvoiceEdit.
                super.onFinish();
                showFreightText();
                if (tv_real_pay != null) {
                    double payAmount = calcPayAmount();
                    if (orderPreview != null){
                        payAmount = orderPreview.getPayAmount();
                    }
                    if (payAmount < 0){
                        payAmount = 0;
                    }
                    tv_real_pay.setText(String.format("¥%s", PriceFormatter.formatPrice(payAmount)));
                }
            }
        });
    }

    /**
     * 计算实际支付金额
     * @return
     */
    private double calcPayAmount() {
        // New-order example: two items at 49.9 give 99.80, plus freight 0, minus a coupon je of
        // 10, gives 89.80. DecimalFormat "#0.00" then rounds with its default HALF_EVEN mode
        // before parsing back to double.
        double goodsMoney;
        double couponMoney;
        if (fromType == FROM_ORDER_DETAIL) {
            if (orderDetail == null) {
                return 0;
            }
            // The discount is added here and subtracted again below, so detail mode yields
            // payMoney plus freightMoney. For example, pay 30 and discount 5 give 35 + 0 - 5 = 30.
            goodsMoney = orderDetail.getPayMoney() + orderDetail.getDiscountMoney();
            couponMoney = orderDetail.getDiscountMoney();
        } else {
            goodsMoney = calcGoodsTotal();
            // The coupon amount takes precedence over the gift coupon price; with neither, no
            // discount applies.
            couponMoney = coupon != null ? coupon.getJe() : (giftCoupon != null ? giftCoupon.getPrice() : 0);
        }
        double payMoney = goodsMoney + freightMoney - couponMoney;
        // A discount larger than goods plus freight gives 0, never a negative amount.
        if (payMoney <= 0){
            payMoney = 0;
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        return Double.parseDouble(df.format(payMoney));
    }

    private void showFreightText() {
        // The freight text is fixed and does not reflect freightMoney.
        tv_freight.setText("活动期间包邮");
    }

    /**
     * 计算商品总金额
     */
    private double calcGoodsTotal() {
        //商品金额
        BigDecimal goodsCostDeci = new BigDecimal("0");
        // Each price is turned into a BigDecimal through Double.toString, so 19.9 × 3 comes out as
        // exactly 59.7 rather than a binary-float approximation. Null entries are skipped.
        if (goodsList != null) {
            for (GrouponOrderGoodsBean bean : goodsList) {
                if (bean == null) {
                    continue;
                }
                BigDecimal doubleDeci = new BigDecimal(Double.toString(bean.getGrouponPrice()));
                BigDecimal intDeci = new BigDecimal(Integer.toString(bean.getQuantity()));
                goodsCostDeci = goodsCostDeci.add(doubleDeci.multiply(intDeci));
            }
        }
        // Dividing by 1 at scale 2 with HALF_UP rounds the total to cents, e.g. 10.005 becomes
        // 10.01.
        return goodsCostDeci.divide(new BigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /*********************************************** Event Start ***********************************************/

    /**
     * 登录事件监听，刷新蜜儿卡余额
     *
     * @param event .
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardInfoEvent(LoginEvent event) {
        // Runs only after initData has built the pay list and adapter; earlier events are ignored.
        if (payWayList != null && payWayList.size() > 0 && payWayAdapter != null) {
            CardInfoBean cardInfoBean = AppCommon.getVipCard(getSelf());
            double balance = 0;
            if (cardInfoBean != null) {
                // Without a stored card the balance shown becomes 0.
                balance = Double.parseDouble(cardInfoBean.getTotalmoney());
            }
            // selectedPayIndex is always 0 here, which is the member-card row, so only that row's
            // balance is updated.
            payWayList.get(selectedPayIndex).setBalance(balance);
            payWayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 地址选择－返回选中将其填充至收货人信息
     *
     * @param bean .
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressEvent(AddressBean bean) {
        // A null bean is ignored and keeps the current address.
        if (bean == null) {
            return;
        }
        // Keeps the bean for consigneeId, which is later sent in both preview and order creation.
        address = bean;
        updateAddressVisibility(ADDRESS_TYPE_SELECTED);
        String cnee = String.format("%s %s\n%s", bean.getRealName(), bean.getPhone(), bean.getFullAddress());
        tv_cnee_info.setText(cnee);
    }

    /**
     * 优惠券选择结果
     *
     * @param event .
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCouponEvent(CouponMessageEvent event) {
        // An unused result clears the coupon. A used result with a null coupon leaves the gift
        // coupon unchanged.
        if (event.isUse()){
            this.coupon = event.getCoupon();
            //优惠券和礼品券不能同时使用
            if (this.coupon != null ){
                this.giftCoupon = null;
            }
        }else {
           this.coupon = null;
        }
        refreshCouponText();
    }

    /**
     * 礼品券
     *
     * @param event .
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftCouponEvent(GiftCouponMessageEvent event) {
        // A null gift coupon clears only the gift coupon, leaving any coupon in place.
        this.giftCoupon = event.getCoupon();
        //优惠券和礼品券不能同时使用
        if (this.giftCoupon != null ){
            this.coupon = null;
        }
        refreshCouponText();
    }

    /**
     * 保存发票信息
     *
     * @param event .
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveInvoiceEvent(TempInvoiceEvent event) {
        // The invoice is attached to new orders only when not paying by card (see submitOrder).
        this.tempInvoice = event.getTempInvoice();
        tv_invoice.setText(tempInvoice == null ? "" : tempInvoice.getInvoiceTitle());
    }

    /**
     * 配送信息更新后刷新价格
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQGSFreightRuleEvent(QGSFreightRuleEvent event) {
        // Detail mode just redraws; new-order mode requests a fresh preview.
        refreshPrice();
    }

    /**
     * 監聽微信支付結果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayResultEvent(WXPayEvent event) {
        // Type 1 matches the value this screen passes to payWeChat, so results started elsewhere
        // are ignored.
        if (event.getType() != 1)
            return;
        BaseResp resp = event.getResp();
        //结账
        if (resp == null || resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only pay responses are handled; other WeChat response types are ignored.
            return;
        }
        // errCode 0 means success. Any other code shows a failure toast and opens the main screen.
        if (resp.errCode != 0) {
            //支付失败
            showPayFail();
        } else {
            //支付成功
            showPaySuccess(paymentResult == null ? "" : paymentResult.getOrderCode(), "支付成功");
        }
    }

    /*********************************************** Event End ***********************************************/

    /**********************************************PayFlow Start***********************************************/

    /**
     * 提交支付
     * 蜜儿卡支付：检查蜜儿卡 -> 弹窗确认付款 -> 提交订单
     * 其他支付方式：直接提交订单
     */
    private void onPayClick() {
        // Card payment needs a bound card and a confirmation dialog showing the amount before
        // submitOrder runs. WeChat and Alipay submit straight away.
        if (payType == 3) {   //蜜儿卡支付
            if (!AppCommon.hasVipCard(getSelf())) {
                AppCommon.showBindCardOrSettingDialog(getSelf());
                return;
            }
            double payAmount = calcPayAmount();
            if (orderPreview != null){
                payAmount = orderPreview.getPayAmount();
            }
            if (payAmount < 0){
                payAmount = 0;
            }
            // The amount shown uses the same preview-first, clamp-at-0 rule as the price label.
            showPayMethodDialog(getResources().getString(R.string.mier_card), PriceFormatter.formatPrice(payAmount));
        }else{
            submitOrder();
        }
    }

    private void showPayMethodDialog(String payMethod, String price) {
        // The dialog is built once with its confirm listener and reused; later calls only update
        // its text.
        if(payMethodDialog == null) {
            payMethodDialog = new PayMethodPopDialog(getSelf()).
                    setButtonClickListener(basePopupWindow -> onPayMethodConfirmed(basePopupWindow));
        }

        payMethodDialog
                .setPayMethod(payMethod)
                .setPrice(price);

        if (!payMethodDialog.m()){
            payMethodDialog.d();
        }
    }
    private void onPayMethodConfirmed(BasePopupWindow basePopupWindow) {
        basePopupWindow.H();
        // Confirmation leads to submitOrder, which checks the card again before sending.
        submitOrder();
    }

    /**
     * 提交订单：订单详情进入时支付已有订单，否则创建订单
     */

    private void submitOrder() {
        // Detail mode pays the existing order by orderCode. New-order mode builds a full creation
        // request. Both end in paymentCallback.
        Map<String, Object> params = new HashMap<>();
        String cardNo = "";
        // A null orderDetail returns silently with no request.
        if (fromType == FROM_ORDER_DETAIL) {
            if (orderDetail == null) {
                return;
            }
            if (payType == 3) {   //蜜儿卡支付
                if (!AppCommon.hasVipCard(this)) {
                    AppCommon.showBindCardOrSettingDialog(this);
                    return;
                }
                cardNo = AppCommon.getVipCard(this).getCardno();
            }
            // For non-card payments, payCardNO is sent as an empty string.
            params.put("orderCode", orderDetail.getOrderCode());
            params.put("paymethod", payType);
            params.put("payCardNO", cardNo);
            payOrder(params);
        } else {
            // A new order cannot be created without a chosen consignee.
            if (address == null) {
                AppUtils.showToast(this, "请完善收货人信息");
                return;
            }

            params.put("orderType", orderType);
            //活动类型
            params.put("grouponType", 1);
            params.put("grouponId",submitBean.getGrouponId());
            params.put("leaderCode",submitBean.getLeaderCode());
            params.put("source",1);
            params.put("consigneeId", address.getConsigneeId());

            // Repeats the card check, because this method can also be reached without the dialog.
            if (payType == 3) {   //蜜儿卡支付
                if (!AppCommon.hasVipCard(getSelf())) {
                    AppCommon.showBindCardOrSettingDialog(this);
                    return;
                }
                CardInfoBean bean = AppCommon.getVipCard(getSelf());
                cardNo = bean.getCardno();
            }
            // The remark is trimmed, matching what the preview sent.
            params.put("remark",et_remark.getText().toString().trim());
            List<GrouponOrderGoodsBean> orderGoodsBeans = getGoodsList();
            // Only the first goods item is ordered; an empty list aborts without any message.
            if(orderGoodsBeans!=null && !orderGoodsBeans.isEmpty()){
                //只取集合的第一条数据
                GrouponOrderGoodsBean bean = orderGoodsBeans.get(0);
                //商品编码
                params.put("skuCode",bean.getSkuCode());
                //原价
                params.put("originalPrice",bean.getOriginalPrice());
                //拼团价格
                params.put("grouponPrice",bean.getGrouponPrice());
                //购买数量
                params.put("quantity",bean.getQuantity());
            }else {
                return;
            }
            //提交支付
            params.put("paymethod", payType);
            params.put("payCardNO", cardNo);
            // The invoice id is attached only for non-card payments, and only when one was saved.
            if (payType != 3 && tempInvoice != null) {
                params.put("invoiceId", tempInvoice.getInvoiceId());
            }
            //优惠券和礼品券信息
            List<DiscountCouponBean> discountCouponBeanList = buildDiscountList();
            params.put("discountList",discountCouponBeanList);
            // Response handling is shared with payOrder through paymentCallback.
            createOrder(params);
        }
    }

    /**
     * 获取当前商品集合
     * @return
     */
    private List<GrouponOrderGoodsBean> getGoodsList() {
            // Returns the live field rather than a copy, so callers see the same list the adapter
            // shows.
            return goodsList;
    }

    /**
     * Discount type 1 is a coupon carrying its card number; type 2 is a gift coupon with an empty
     * card number. No discounts give an empty list, not null.
     */
    private List<DiscountCouponBean> buildDiscountList() {
        List<DiscountCouponBean> discountCouponBeans = new ArrayList<>();
        if(coupon != null){
            DiscountCouponBean bean = new DiscountCouponBean();
            bean.setDiscountCouponId(coupon.getTicketid());
            bean.setDiscountCouponName(coupon.getTicketname());
            bean.setCardNo(coupon.getCardno());
            bean.setDiscountCouponMoney(coupon.getJe());
            bean.setDiscountCouponType(1);
            discountCouponBeans.add(bean);
        }
        if(giftCoupon != null){
            DiscountCouponBean bean = new DiscountCouponBean();
            bean.setDiscountCouponId(giftCoupon.getMcid());
            bean.setDiscountCouponName(giftCoupon.getProductname());
            bean.setCardNo("");
            bean.setDiscountCouponMoney(giftCoupon.getPrice());
            bean.setDiscountCouponType(2);
            discountCouponBeans.add(bean);
        }
        return discountCouponBeans;
    }
    /**
     * 创建订单并支付
     */
    private void createOrder(Map<String,Object> params){
        GroupPurchaseApi.getInstance().createEntityOrder(getSelf(), params, paymentCallback);
    }
    private void payOrder(Map<String,Object> params){
        GroupPurchaseApi.getInstance().payEntityOrder(getSelf(), params, paymentCallback);
    }
    /**
     * One callback instance serves both createOrder and payOrder and is created with the activity.
     */
    SimpleApiCallback<QGSPaymentResultBean> paymentCallback = new SimpleApiCallback<QGSPaymentResultBean>(){
        @Override
        public void onError(int code, String s) {
            // Codes -39 and -40 open the bind-card and insufficient-balance dialogs. Other codes
            // go to the generic error handler.
            if (code == -39  || code == -40){
                handlePayError(code);
            }else {
                AppUtils.handleErrorCode(GrouponMaterialSubmitOrderActivity.this, code, s);
            }
        }

        @Override
        public void onSuccess(QGSPaymentResultBean qgsPaymentResultBean) {
            // Stored before the null check, so later WeChat or Alipay results can read the order
            // code from it.
            paymentResult = qgsPaymentResultBean;
            if(paymentResult == null) return;
            switch(paymentResult.getPayMethod()){
                case "1":
                    // An order reported as already paid skips the payment SDK and goes straight to
                    // the success screen.
                    if(paymentResult.isPayed()){
                        showPaySuccess(paymentResult.getOrderCode(), "您已支付");
                    }else{
                        JSONObject wePayJson = null;
                        try {
                            // paymentrequest is parsed as JSON for the WeChat SDK. A parse or
                            // launch failure is only printed, with no message to the user.
                            wePayJson = new JSONObject(paymentResult.getPaymentrequest());
                            PaymentHelper.getInstance().payWeChat(getSelf(),1,wePayJson);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "2":
                    if(paymentResult.isPayed()){
                        showPaySuccess(paymentResult.getOrderCode(), "您已支付");
                    }else{
                        // Recreates the handler if it is missing, so the Alipay helper always has
                        // a target.
                        if (handler == null) {
                            handler = new ActivityHandler(GrouponMaterialSubmitOrderActivity.this);
                        }
                        PaymentHelper.getInstance().payAlipay(GrouponMaterialSubmitOrderActivity.this, paymentResult.getPaymentrequest(), handler);
                    }
                    break;
                case "3":
                    // A card payment shows success only when the response says it is paid;
                    // otherwise nothing more happens on this screen.
                    if(paymentResult.isPayed()){
                        String orderCode = paymentResult == null ? "" : paymentResult.getOrderCode();
                        showPaySuccess(orderCode, "支付成功");
                    }

                    break;
            }
        }
    };


    /**
     * Handles only the two codes that paymentCallback routes here.
     */
    private void handlePayError(int errorCode) {
        switch (errorCode) {
            case -39:
                AppCommon.showBindCardOrSettingDialog(this);
                break;
            case -40:
                AppCommon.showInsufficientBalanceDialog(this);
                break;
        }
    }

    private void showPaySuccess(String orderCode, String succ) {
        AppUtils.showToast(getSelf(), succ);
        // Shows the toast, then opens the success screen with the order code.
        AppCommon.startSuccess(getSelf(), 7, orderCode, true);
    }

    /**
     * Any failure, WeChat or Alipay, leaves checkout for the main screen rather than letting the
     * user retry here.
     */
    private void showPayFail() {
        AppUtils.showToast(getSelf(), "支付失败");
        jumpToMain();
    }

    private void jumpToMain() {
        AppCommon.openMainActivity(getSelf(), true, 0);
    }


    /**********************************************PayFlow End***********************************************/

    private static class ActivityHandler extends Handler {

        /**
         * Holds the activity weakly, so a pending Alipay message does not keep a finished activity
         * alive; if the activity is gone, the message is dropped.
         */
        private WeakReference<GrouponMaterialSubmitOrderActivity> activityRef;

        ActivityHandler(GrouponMaterialSubmitOrderActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GrouponMaterialSubmitOrderActivity activity = activityRef.get();
            if (activity != null) {
                activity.handlePayMessage(msg);
            }
        }
    }
}
