/*
 * Shows a group-purchase order confirmation screen and starts payment for it. start puts a source
 * flag and a serializable payload into the launch bundle. initData reads them back, maps the flag
 * to an order type, builds the two fixed payment options and fills the goods list: read-only from
 * an existing order, or editable from new submit data with the quantity capped by stock. The pay
 * button either creates an order or pays an existing one, and both calls share one callback that
 * hands the returned payment request to WeChat or Alipay. Their results arrive through an EventBus
 * event or the Handler and lead to the success screen or the main screen. paymentResult carries
 * the order code across these steps.
 */
package com.dorvizo.casamiel.main.ui.groupon.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponOrderDetailBean;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponOrderGoodsBean;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponSubmitBean;
import com.dorvizo.casamiel.main.modle.bean.my.PayWayBean;
import com.dorvizo.casamiel.main.modle.bean.pay.AliPayResult;
import com.dorvizo.casamiel.main.modle.bean.pay.QGSPaymentResultBean;
import com.dorvizo.casamiel.main.modle.event.WXPayEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.groupon.adapter.GrouponSubmitGoodsAdapter;
import com.dorvizo.casamiel.main.ui.groupon.adapter.GrouponSubmitPayWayAdapter;
import com.dorvizo.casamiel.main.ui.recycleview.CustomDecoration;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.dorvizo.casamiel.utils.PaymentHelper;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.widget.AmountView;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import unnamed.GroupPurchaseApi;
import unnamed.SimpleApiCallback;

/**
 * desc: 提交订单页
 */

public class GrouponSubmitOrderActivity extends BaseActivity {

    /**
     * Source flags passed to start and kept in sourceType. initData maps each one to the orderType
     * value that is sent when a new order is created.
     */
    public static final int FROM_NORMAL = 0;
    public static final int FROM_ALONE = 1;
    public static final int FROM_GROUP = 2;
    // 从订单详情跳转提交订单页
    public static final int FROM_ORDER_DETAIL = 3;

    private ImageButton backButton;
    private RecyclerView goodsRecyclerView;
    private RecyclerView payWayRecyclerView;
    private AmountView amountView;
    private TextView totalPriceView;
    private View invoiceLayout;
    private TextView invoiceView;
    private TextView realPayView;
    private Button payButton;

    private GrouponSubmitGoodsAdapter goodsAdapter;
    private GrouponSubmitPayWayAdapter payWayAdapter;

    private ArrayList<GrouponOrderGoodsBean> goodsList;
    private ArrayList<PayWayBean> payWayList;
    /**
     * payIcons, payNames and payTypes are parallel arrays read at the same index in initData. The
     * loop runs over payNames.length, so the other two arrays must be at least as long.
     */
    private int[] payIcons = new int[]{R.drawable.icon_pay_wx, R.drawable.icon_pay_zfb};
    private String[] payNames = new String[]{"微信支付", "支付宝支付"};
    /**
     * These type values become payMethod and are sent to the server as "paymethod". The callback
     * then compares the returned pay method against "1" and "2".
     */
    private int[] payTypes = new int[]{1, 2};
    /**
     * Set to the first option's type in initData and changed on each tap in the payment list.
     */
    private int payMethod;

    // 跳转标识
    @from
    private int sourceType = FROM_NORMAL;
    // 订单类型
    private int orderType = 0;
    // 提交订单数据
    private GrouponSubmitBean submitBean;
    // 订单详情数据
    private GrouponOrderDetailBean orderDetailBean;

    /**
     * Holds the last successful server response. The Alipay and WeChat result handlers read its
     * order code from here and fall back to an empty string while it is null.
     */
    private QGSPaymentResultBean paymentResult;
    /**
     * Created in initData. The payment callback creates it again if it is still null before an
     * Alipay call.
     */
    private Handler handler;

    /**
     * 跳转拼单提交订单页
     *
     * @param context
     * @param type         跳转来源
     * @param submitBean   提交订单数据
     * @param orderBean    订单数据
     */
    public static void start(Context context, @from int type, GrouponSubmitBean submitBean, GrouponOrderDetailBean orderBean) {
        // Stores the source flag under "from" and the payload under "data". For FROM_ORDER_DETAIL
        // the payload is the order bean, and for any other source it is the submit bean. initData
        // casts by the same flag, so the payload type must match the flag. A null bean is left
        // out, and the page then shows no goods.
        Bundle bundle = new Bundle();
        bundle.putInt("from", type);
        if(type == FROM_ORDER_DETAIL){
            if(orderBean!=null){
                bundle.putSerializable("data",orderBean);
            }
        }else{
            if(submitBean!=null){
                bundle.putSerializable("data",submitBean);
            }
        }

        ActivityUtils.startActivityWithBundle(context,GrouponSubmitOrderActivity.class,bundle);
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        goodsRecyclerView = findViewById(R.id.mRecycleView_goods);
        payWayRecyclerView = findViewById(R.id.mRecycleView_payway);
        amountView = findViewById(R.id.av_count);
        totalPriceView = findViewById(R.id.tv_total_price);
        invoiceLayout = findViewById(R.id.layout_invoice);
        invoiceView = findViewById(R.id.tv_invoice);
        realPayView = findViewById(R.id.tv_real_pay);
        payButton = findViewById(R.id.btn_pay);

        goodsRecyclerView.setNestedScrollingEnabled(false);
        payWayRecyclerView.setNestedScrollingEnabled(false);

        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(getSelf()));
        payWayRecyclerView.setLayoutManager(new LinearLayoutManager(getSelf()));

        goodsRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(10.0f), RecyclerView.VERTICAL));
        payWayRecyclerView.addItemDecoration(new CustomDecoration(getSelf(), LinearLayoutManager.VERTICAL, R.drawable.recyclerview_divider));

        // 隐藏发票信息
        invoiceLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // The handler is bound weakly to this activity and receives the Alipay result messages.
        handler = new ActivityHandler(this);
        goodsList = new ArrayList<>();
        payWayList = new ArrayList<>();
        for (int i = 0; i < payNames.length; i++) {
            PayWayBean bean = new PayWayBean();
            bean.setIcon(payIcons[i]);
            bean.setName(payNames[i]);
            bean.setType(payTypes[i]);
            payWayList.add(bean);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("from")) {
                // If "from" is missing, sourceType stays FROM_NORMAL.
                sourceType = bundle.getInt("from", FROM_NORMAL);
            }
            if (bundle.containsKey("data")) {
                // "from" is read first because the cast of "data" depends on it.
                if (sourceType == FROM_ORDER_DETAIL) {
                    orderDetailBean = (GrouponOrderDetailBean) bundle.getSerializable("data");
                } else {
                    submitBean = (GrouponSubmitBean) bundle.getSerializable("data");
                }
            }
        }
        // FROM_NORMAL maps to 2, FROM_ALONE to 1 and FROM_GROUP to 3. FROM_ORDER_DETAIL falls to
        // the default 0, which submitOrder never sends because that path pays an existing order.
        switch (sourceType) {
            case FROM_NORMAL:
                orderType = 2;
                break;
            case FROM_ALONE:
                orderType = 1;
                break;
            case FROM_GROUP:
                orderType = 3;
                break;
            default:
                orderType = 0;
                break;
        }

        goodsAdapter = new GrouponSubmitGoodsAdapter();
        goodsAdapter.setNewData(goodsList);
        payWayAdapter = new GrouponSubmitPayWayAdapter();
        payWayAdapter.setNewData(payWayList);
        // The adapters are bound before fillGoods runs, so the goods list set there appears in the
        // bound view.
        goodsAdapter.bindToRecyclerView(goodsRecyclerView);
        payWayAdapter.bindToRecyclerView(payWayRecyclerView);

        // 默认第一个支付方式选中
        int size = payWayList.size();
        // The first option is preselected, so payMethod starts at 1 unless the user taps another
        // entry.
        if (size > 0) {
            payMethod = payWayList.get(0).getType();
        }

        fillGoods();
    }

    /**
     * For existing orders this turns off the quantity stepper and the invoice row, so neither the
     * amount nor the invoice can change.
     */
    private void setOperationEnabled(boolean enabled) {
        amountView.setEnabled(enabled);
        invoiceLayout.setEnabled(enabled);
    }

    /**
     * 数据显示预处理
     */
    private void fillGoods() {
        // 如果数据来源于订单详情页，则进行信息展示，无法进行金额和数量修改等操作
        if (sourceType == FROM_ORDER_DETAIL) {
            fillGoodsFromOrderDetail();
        } else {
            fillGoodsFromSubmit();
        }
        // This runs after filling, so for an existing order the stepper already shows the order's
        // quantity when it is disabled.
        setOperationEnabled(sourceType != FROM_ORDER_DETAIL);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        invoiceLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);

        // The payment type is read back from payWayList at the adapter's selected position, which
        // keeps payMethod in step with the highlighted row.
        payWayAdapter.setOnItemClickListener((adapter, view, i) -> {
                    payWayAdapter.setSelectedPosition(i);
                    payMethod = payWayList.get(payWayAdapter.getSelectedPosition()).getType();
                    updatePriceText();
                }
        );

        amountView.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChanged(View view, int amount) {
                updatePriceText();
            }

            @Override
            public void onAmountLimit(View view, int amount) {

            }
        });
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.btn_pay:
                submitOrder();
                break;
        }
    }

    /**
     * Builds a single goods row from the order detail. The quantity goes to the stepper, but the
     * displayed price comes from the order's payMoney and not from a local calculation.
     */
    private void fillGoodsFromOrderDetail() {
        if (orderDetailBean == null) {
            return;
        }
        if (goodsList == null) {
            goodsList = new ArrayList<>();
        }
        goodsList.clear();
        GrouponOrderGoodsBean goodsBean = new GrouponOrderGoodsBean();
        goodsBean.setActiveName(orderDetailBean.getGrouponName());
        goodsBean.setGoodsName(orderDetailBean.getGoodsName());
        goodsBean.setImagePath(orderDetailBean.getImagePath());
        goodsBean.setGrouponPrice(orderDetailBean.getPrice());
        goodsBean.setQuantity(orderDetailBean.getQuantity());
        goodsList.add(goodsBean);

        goodsAdapter.setNewData(goodsList);
        int count = orderDetailBean.getQuantity();
        amountView.setAmount(count);
        updatePriceText();
    }

    private void fillGoodsFromSubmit() {
        if (submitBean == null) {
            return;
        }

        if (goodsList == null) {
            goodsList = new ArrayList<>();
        }

        goodsList.clear();
        // goodsList is cleared and refilled rather than replaced, so the adapter keeps holding the
        // same list instance.
        goodsList.addAll(submitBean.getGoodsList());
        goodsAdapter.setNewData(goodsList);

        int amount;
        // Sets the stepper's upper limit. Unlimited stock gives 999; otherwise the limit is the
        // smaller of stocks and maxBuyNums. For example, stocks 50 and max 5 give 5, while stocks
        // 3 and max 5 give 3.
        if (submitBean.getIsLimitlessStock() == 1) {
            amount = 999;
        } else {
            amount = submitBean.getStocks();
            if (amount > submitBean.getMaxBuyNums()) {
                amount = submitBean.getMaxBuyNums();
            }
        }
        amountView.setGoods_storage(amount);
        updatePriceText();
    }

    /**
     * 更新应付金额
     */
    private void updatePriceText() {
        // An existing order shows the server's payMoney string in both the total and the real-pay
        // fields. A new order shows the locally computed total in both fields.
        if (sourceType == FROM_ORDER_DETAIL) {
            if (orderDetailBean != null) {
                if (totalPriceView != null) {
                    totalPriceView.setText(String.format("¥%s", orderDetailBean.getPayMoney()));
                }
                if (realPayView != null) {
                    realPayView.setText(String.format("¥%s", orderDetailBean.getPayMoney()));
                }
            }
        } else {
            if (submitBean != null) {
                if (totalPriceView != null) {
                    totalPriceView.setText(String.format("¥%s", PriceFormatter.format(calculateTotalPrice())));
                }
                if (realPayView != null) {
                    realPayView.setText(String.format("¥%s", PriceFormatter.format(calculateTotalPrice())));
                }
            }
        }
    }

    /**
     * 计算应付金额
     *
     * @return
     */
    private double calculateTotalPrice() {
        // Adds up grouponPrice over all goods rows and multiplies by the single stepper quantity.
        // For example, rows of 12.5 and 7.5 with a quantity of 3 give 60.0. An empty list or a
        // missing stepper gives 0.
        double totalPrice = 0;
        int count = amountView != null ? amountView.getAmount() : 0;
        if (goodsList != null) {
            for (GrouponOrderGoodsBean bean : goodsList) {
                totalPrice += bean.getGrouponPrice();
            }
        }
        return count * totalPrice;
    }

    /**
     * 组装提交数据
     */
    private void submitOrder() {
        // An existing order sends only orderCode and paymethod. A new order also sends the type,
        // groupon id, quantity and leader code, with fixed empty or zero values for headImgurl,
        // remark and invoiceId. A null bean returns without any request.
        Map<String, Object> params = new HashMap<>();
        if (sourceType == FROM_ORDER_DETAIL) {
            // 支付参数
            if (orderDetailBean == null) {
                return;
            }
            params.put("orderCode", orderDetailBean.getOrderCode());
            params.put("paymethod", payMethod);
            // 支付订单
            payExistingOrder(params);
        } else {
            if (submitBean == null) {
                return;
            }
            // 组装生成订单参数
            params.put("orderType", orderType);
            params.put("grouponId", submitBean.getGrouponId());
            params.put("quantity", amountView.getAmount());
            params.put("paymethod", payMethod);
            params.put("leaderCode", submitBean.getLeaderCode());
            params.put("headImgurl", "");
            params.put("remark", "");
            params.put("invoiceId", 0);
            createOrder(params);
        }
    }

    // 生成拼单订单
    private void createOrder(Map<String, Object> params) {
        GroupPurchaseApi.getInstance().createOrder(getSelf(), params, payCallback);
    }

    // 支付拼单订单
    private void payExistingOrder(Map<String,Object> params){
        GroupPurchaseApi.getInstance().payOrder(getSelf(), params, payCallback);
    }

    /**
     * One callback serves both createOrder and payOrder. The pay method comes back as a string. If
     * isPayed is already true, the success screen opens without calling a payment SDK. A pay
     * method other than "1", "2" or "3" does nothing.
     */
    SimpleApiCallback<QGSPaymentResultBean> payCallback = new SimpleApiCallback<QGSPaymentResultBean>() {
        @Override
        public void onError(int i, String msg) {
            AppUtils.handleErrorCode(getSelf(), i, msg);
        }

        @Override
        public void onSuccess(QGSPaymentResultBean bean) {
            paymentResult = bean;
            if (paymentResult == null) {
                return;
            }
            switch (paymentResult.getPayMethod()) {
                case "1":
                    // 微信支付
                    if (paymentResult.isPayed()) {
                        navigateToResult(paymentResult.getOrderCode(), "您已支付");
                    } else {
                        try {
                            // The WeChat payment request is a JSON string. If parsing or the SDK
                            // call throws, the stack trace is printed and the page stays as it is.
                            JSONObject jsonObject = new JSONObject(paymentResult.getPaymentrequest());
                            PaymentHelper.getInstance().payWeChat(getSelf(), 1, jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "2":
                    // 支付宝支付
                    if (paymentResult.isPayed()) {
                        navigateToResult(paymentResult.getOrderCode(), "您已支付");
                    } else {
                        if (handler == null) {
                            handler = new ActivityHandler(GrouponSubmitOrderActivity.this);
                        }
                        PaymentHelper.getInstance().payAlipay(getSelf(), paymentResult.getPaymentrequest(), handler);
                    }
                    break;
                // For this method, only the already-paid case acts; otherwise nothing happens.
                case "3":
                    // 已支付则显示支付成功
                    if (paymentResult.isPayed()) {
                        navigateToResult(paymentResult == null ? "" : paymentResult.getOrderCode(), "支付成功");
                    }
                    break;
            }
        }
    };

    // handle alipay result message
    public void handleAliPayResult(Message msg) {
        // Only messages whose what is 12 are handled; others are dropped. msg.obj is cast to a
        // String-to-String map. A resultStatus of "9000" leads to success, and any other status
        // leads to onPayFailed.
        if (msg.what == 12) {
            @SuppressWarnings("unchecked")
            AliPayResult aliPayResult = new AliPayResult((Map<String, String>) msg.obj);
            LogUtils.debug(logTag, "aliPayResult: " + aliPayResult.toString());
            String resultInfo = aliPayResult.getResult();
            String resultStatus = aliPayResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                navigateToResult(paymentResult == null ? "" : paymentResult.getOrderCode(), "支付成功");
            } else {
                onPayFailed();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayResultEvent(WXPayEvent event) {
        // Only events of type 1, matching the argument passed to payWeChat, are handled. Within
        // them, only responses of type 5 are handled. An errCode of 0 leads to success, and any
        // other code leads to onPayFailed.
        if (event.getType() == 1) {
            BaseResp resp = event.getResp();
            if (resp != null) {
                if (resp.getType() == 5) {
                    int errCode = resp.errCode;
                    if (errCode == 0) {
                        navigateToResult(paymentResult == null ? "" : paymentResult.getOrderCode(), "支付成功");
                    } else {
                        onPayFailed();
                    }
                }
            }
        }
    }

    /**
     * Shows the message as a toast, then opens the shared success screen with this order code.
     */
    private void navigateToResult(String orderCode, String message){
        AppUtils.showToast(getSelf(), message);
        AppCommon.startSuccess(getSelf(), 6, orderCode, true);
    }

    /**
     * A failed payment shows a toast and then leaves this page for the main activity.
     */
    private void onPayFailed() {
        AppUtils.showToast(getSelf(), "支付失败");
        jumpToOrderList();
    }

    private void jumpToOrderList() {
        // 跳转到订单列表
        AppCommon.openMainActivity(getSelf(),true,1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_groupon_submit_order;
    }

    @Override
    protected int getEventBusMode() {
        return 1;
    }

    /**
     * Being static and holding only a WeakReference, the handler does not keep a closed activity
     * alive while Alipay is running. A message that arrives after the activity is collected is
     * dropped.
     */
    private static class ActivityHandler extends Handler {

        private WeakReference<GrouponSubmitOrderActivity> activityRef;

        ActivityHandler(GrouponSubmitOrderActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GrouponSubmitOrderActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleAliPayResult(msg);
            }
        }
    }

    // 检查跳转标识是否属于对应的值
    @IntDef({FROM_NORMAL, FROM_ALONE, FROM_GROUP, FROM_ORDER_DETAIL})
    @interface from {
    }
}
