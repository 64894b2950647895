/*
 * Lets a member recharge their card: it shows recharge amounts loaded from a server config and two
 * payment ways, then asks the payment API for an order and hands the result to the WeChat or
 * Alipay flow. Alipay results come back as a Handler message and WeChat results as a WXPayEvent on
 * the EventBus, and both end in onRechargeSuccess or onRechargeFailure. A popup offers a second
 * path, where entered content is checked against the card API. initData uses the views found in
 * initView, so initView must run first; prices load once on the first onResume.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.home.ShopQRCodeBean;
import com.dorvizo.casamiel.main.modle.bean.my.CardInfoBean;
import com.dorvizo.casamiel.main.modle.bean.my.MemberInfoBean;
import com.dorvizo.casamiel.main.modle.bean.my.PayWayBean;
import com.dorvizo.casamiel.main.modle.bean.my.RechargePriceBean;
import com.dorvizo.casamiel.main.modle.bean.my.SysConfigBean;
import com.dorvizo.casamiel.main.modle.bean.pay.AliPayResult;
import com.dorvizo.casamiel.main.modle.event.LoginEvent;
import com.dorvizo.casamiel.main.modle.event.WXPayEvent;
import com.dorvizo.casamiel.main.popupwindow.RechargeCardPopup;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.my.adapter.PayWayAdapter;
import com.dorvizo.casamiel.main.ui.my.adapter.RechargePriceAdapter;
import com.dorvizo.casamiel.main.ui.recycleview.CustomDecoration;
import com.dorvizo.casamiel.main.ui.recycleview.GridSpacingItemDecoration;
import com.dorvizo.casamiel.utils.AnimUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.dorvizo.casamiel.utils.PaymentHelper;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.Utils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import razerdp.basepopup.BasePopupWindow;

import unnamed.CardApi;
import unnamed.PayApi;
import unnamed.SimpleApiCallback;
import unnamed.SystemVersionApi;

public class RechargeActivity extends BaseActivity {
    /**
     * Intent extra key; its value is read as a Serializable ShopQRCodeBean in initData and may be
     * absent.
     */
    public static final String EXTRA_SHOPQRCODE = "shopqrcode";

    private ImageButton backButton;
    private TextView cardNoText;
    private TextView balanceText;
    private TextView cardRechargeText;
    private RecyclerView priceRecycler;
    private TextView storeNameText;
    private RecyclerView payWayRecycler;
    private Button confirmButton;

    private RechargePriceAdapter priceAdapter;
    private List<RechargePriceBean> priceList;
    private PayWayAdapter payWayAdapter;
    private List<PayWayBean> payWayList;

    /**
     * Parallel arrays: index i gives icon, name and type of one payment way. Types 1 and 2 are
     * matched by the switch in submitRecharge, where 1 starts WeChat Pay and 2 starts Alipay.
     */
    private int[] payWayIcons = {R.drawable.icon_wxpay, R.drawable.icon_alipay};
    private String[] payWayNames = {"微信支付", "支付宝支付"};
    private int[] payWayTypes = {1, 2};

    /**
     * Set in submitRecharge just before the request and read again inside its success callback.
     */
    private int selectedPayType;
    private Handler handler;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        cardNoText = findViewById(R.id.tv_card_no);
        balanceText = findViewById(R.id.tv_balance);
        cardRechargeText = findViewById(R.id.tv_card_recharge);
        priceRecycler = findViewById(R.id.mRecycleView_price);
        storeNameText = findViewById(R.id.tv_store_name);
        payWayRecycler = findViewById(R.id.mRecycleView_payway);
        confirmButton = findViewById(R.id.btn_confirm);
    }

    /**
     * Stays null without the extra; then the store name is hidden and shopId is sent as 0.
     */
    ShopQRCodeBean shopQrCode = null;

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(EXTRA_SHOPQRCODE)) {
            shopQrCode = (ShopQRCodeBean) extras.getSerializable(EXTRA_SHOPQRCODE);
        }

        priceList = new ArrayList<>();
        payWayList = new ArrayList<>();
        handler = new MessageHandler(this);

        // The loop runs over payWayIcons.length and each array is indexed modulo its own length,
        // so a shorter names or types array wraps instead of overflowing. For example, with one
        // name, index 1 would reuse name 0.
        for (int i = 0; i < payWayIcons.length; i++) {
            PayWayBean way = new PayWayBean();
            way.setIcon(payWayIcons[i % payWayIcons.length]);
            way.setName(payWayNames[i % payWayNames.length]);
            way.setType(payWayTypes[i % payWayTypes.length]);
            payWayList.add(way);
        }

        priceAdapter = new RechargePriceAdapter();
        // priceList is empty at this point; rows appear only after parseRechargePrices fills it.
        priceAdapter.setNewData(priceList);
        payWayAdapter = new PayWayAdapter();
        payWayAdapter.setNewData(payWayList);

        RecyclerView.LayoutManager manager = new GridLayoutManager(getSelf(), 2);
        priceRecycler.setLayoutManager(manager);
        priceRecycler.setHasFixedSize(true);
        priceRecycler.setItemAnimator(new DefaultItemAnimator());
        // Two-column grid; the span count 2 given to the spacing decoration must match the
        // GridLayoutManager's, with 15dp gaps.
        priceRecycler.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtils.dp2px(15), true));
        priceRecycler.setNestedScrollingEnabled(false);
        priceRecycler.setFocusableInTouchMode(false);
        priceAdapter.bindToRecyclerView(priceRecycler);

        payWayRecycler.setNestedScrollingEnabled(false);
        payWayRecycler.setFocusableInTouchMode(false);
        payWayRecycler.setLayoutManager(new LinearLayoutManager(getSelf()));
        payWayRecycler.addItemDecoration(new CustomDecoration(getSelf(), LinearLayoutManager.VERTICAL, R.drawable.recyclerview_divider));
        payWayAdapter.bindToRecyclerView(payWayRecycler);

        if (shopQrCode == null) {
            storeNameText.setVisibility(View.GONE);
        } else {
            storeNameText.setVisibility(View.VISIBLE);
            storeNameText.setText(String.format("< %s >", shopQrCode.getShopname()));
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        cardRechargeText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Item clicks only move the highlighted selection; nothing is sent until the confirm
        // button is pressed.
        priceAdapter.setOnItemClickListener(this::onPriceItemClick);
        payWayAdapter.setOnItemClickListener(this::onPayWayItemClick);
    }

    private void onPriceItemClick(BaseQuickAdapter adapter, View view, int position) {
        priceAdapter.setSelectedPosition(position);
    }

    private void onPayWayItemClick(BaseQuickAdapter adapter, View view, int position) {
        payWayAdapter.setSelectedPosition(position);
    }

    @Override
    public void onSingleClick(View view) {
        // Dispatches the three views that initListener registered with this activity as listener.
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.tv_card_recharge:
                showCardPopup();
                break;
            case R.id.btn_confirm:
                submitRecharge();
                break;
        }
    }

    // Loads the selectable recharge amounts from the "RechargeList" system config
    private void loadRechargePrices() {
        SystemVersionApi.getInstance().getConfigByKey(getSelf(), "RechargeList", true,
                new SimpleApiCallback<SysConfigBean>() {
                    @Override
                    public void onError(int code, String msg) {
                        AppUtils.handleErrorCode(getSelf(), code, msg);
                    }

                    @Override
                    public void onSuccess(SysConfigBean data) {
                        // A null config is ignored and the current price list stays as it is.
                        if (null != data) {
                            parseRechargePrices(data.getConfigValue());
                        }
                    }
                });
    }

    private void parseRechargePrices(String jsonString) {
        // An empty config value leaves the existing list and selection untouched.
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }

        // priceList is the same list already given to the adapter, so it is cleared and refilled
        // in place before the adapter is reset.
        priceList.clear();
        priceList.addAll(new Gson().fromJson(jsonString, new TypeToken<List<RechargePriceBean>>() {}.getType()));
        priceAdapter.setNewData(priceList);
        // Preselects the first amount so submitRecharge finds an item. For example, a JSON array
        // of four entries gives two grid rows with entry 0 highlighted.
        priceAdapter.setSelectedPosition(0);
    }

    /**
     * Static, with a WeakReference, so a pending payment message does not keep a finished activity
     * alive; if the activity is gone, the message is dropped.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<RechargeActivity> activityRef;

        MessageHandler(RechargeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RechargeActivity activity = activityRef.get();
            if (activity != null) {
                activity.handlePayMessage(msg);
            }
        }
    }

    public void handlePayMessage(Message msg) {
        // Only messages with what == 12 are handled; msg.obj must be a Map<String, String>,
        // because the cast is unchecked.
        if (msg.what == 12) {
            AliPayResult aliPayResult = new AliPayResult((Map<String, String>) msg.obj);
            LogUtils.debug(logTag, "aliPayResult: " + aliPayResult.toString());
            aliPayResult.getResult();
            String resultStatus = aliPayResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                onRechargeSuccess();
            } else {
                onRechargeFailure();
            }
        }
    }

    /**
     * Created lazily on first use and reused afterwards, so the listener and animations are set
     * only once.
     */
    private RechargeCardPopup cardPopup;

    private void showCardPopup() {
        if (cardPopup == null) {
            cardPopup = new RechargeCardPopup(getSelf());
            cardPopup.a(AnimUtils.createShowAnimation())
                    .b(AnimUtils.createDismissAnimation());
            cardPopup.setOnConfirmClickListener(this::onCardPopupConfirm);
        }

        if (!cardPopup.m()) {
            cardPopup.d();
        }
    }

    private void onCardPopupConfirm(BasePopupWindow popupWindow, View view, String content) {
        popupWindow.H();
        // Defers bindCard by a duration read from the popup instead of calling it straight away.
        Utils.postDelayed(() -> bindCardDelayed(content), popupWindow.r().getDuration());
    }

    private void bindCardDelayed(String content) {
        bindCard(content);
    }

    private void bindCard(String content) {
        CardInfoBean cardInfo = AppCommon.getVipCard(getSelf());
        // Without a bound VIP card, no request is made and the bind-or-setting dialog is shown
        // instead.
        if (cardInfo == null) {
            AppCommon.showBindCardOrSettingDialog(getSelf());
            return;
        }
        if (TextUtils.isEmpty(content)) {
            AppUtils.showToast(getSelf(), getString(R.string.hint_input_number));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("cardno", cardInfo.getCardno());
        params.put("qrcode", content); // 用户输入的二维码内容
        CardApi.getInstance().verifyIcQrcode(getSelf(), params, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(), code, msg);
            }

            @Override
            public void onSuccess(String data) {
                // The returned data is ignored; any successful verification is treated as a
                // completed recharge.
                onRechargeSuccess();
            }
        });
    }

    private void submitRecharge() {
        try {
            // BaseQuickAdapter.getItem returns null for a position outside the list, so while the
            // prices have not loaded this shows the "choose an amount" toast.
            RechargePriceBean priceBean = priceAdapter.getItem(priceAdapter.getSelectedPosition());
            if (priceBean == null) {
                AppUtils.showToast(getSelf(), "请选择充值金额");
                return;
            }

            int originalMoney = priceBean.getMoney();
            // The bounds 100 and 1000 are passed to PriceFormatter.isValidAmount; if the check
            // fails, a tip is shown and no request is sent.
            if (!PriceFormatter.isValidAmount(originalMoney, 100, 1000)) {
                AppUtils.showToast(getSelf(), getResources().getString(R.string.recharge_price_tips));
                return;
            }

            MemberInfoBean memberInfo = AppCommon.getMemberInfo(getSelf());
            CardInfoBean cardInfo = AppCommon.getVipCard(getSelf());
            // Maps the selected payment row to its type, 1 or 2, from the arrays above.
            selectedPayType = payWayList.get(payWayAdapter.getSelectedPosition()).getType();

            Map<String, Object> params = new HashMap<>();
            params.put("mobile", memberInfo.getMobile());
            params.put("paytype", selectedPayType);
            params.put("operationMethod", 1);
            params.put("chargemoney", originalMoney);
            params.put("billNO", cardInfo.getCardno());
            // Falls back to 0L when the screen was opened without a shop QR code.
            params.put("shopId", shopQrCode == null ? 0L : shopQrCode.getShopid());

            // On success the server's data string is used as-is: it is parsed to a JSONObject for
            // WeChat and passed raw to Alipay.
            PayApi.getInstance().requestPayment(getSelf(), params, new SimpleApiCallback<String>() {
                @Override
                public void onError(int code, String msg) {
                    AppUtils.handleErrorCode(getSelf(), code, msg);
                }

                @Override
                public void onSuccess(String data) {
                    // The switch reads the field, not a local copy, so it sees the value at
                    // callback time. A type other than 1 or 2 starts no payment.
                    switch (selectedPayType) {
                        case 1:
                            try {
                                PaymentHelper
                                        .getInstance()
                                        .payWeChat(getSelf(), 2, new JSONObject(data));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            // 支付宝支付
                            if (handler == null) {
                                handler = new MessageHandler(RechargeActivity.this);
                            }

                            PaymentHelper
                                    .getInstance()
                                    .payAlipay(getSelf(), data, handler);
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onRechargeFailure();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardInfonEvent(LoginEvent loginEvent) {
        CardInfoBean cardInfo = AppCommon.getVipCard(getSelf());
        if (cardInfo == null) {
            cardNoText.setText(String.format("蜜儿卡   NO.%s", "--"));
            balanceText.setText(String.format("余额 ¥%s", 0));
        } else {
            cardNoText.setText(String.format("蜜儿卡   NO.%s", cardInfo.getCardno()));
            balanceText.setText(String.format("余额 ¥%s", PriceFormatter.formatPrice(cardInfo.getTotalmoney())));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayResultEvent(WXPayEvent wxPayEvent) {
        // Events of any other type are ignored by this screen.
        if (wxPayEvent.getType() == 2) {
            BaseResp baseResp = wxPayEvent.getResp();

            // Only pay responses count. errCode 0 is success; any nonzero code, including a user
            // cancel, shows the failure toast.
            if (baseResp != null && baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                if (baseResp.errCode != 0) {
                    onRechargeFailure();
                } else {
                    onRechargeSuccess();
                }
            }
        }
    }

    private void onRechargeSuccess() {
        // Card data is synced before the success screen opens, on both the WeChat and the Alipay
        // path.
        AppCommon.syncCardInfo();
        AppCommon.startSuccess(getSelf(), 1, null, true);
    }

    private void onRechargeFailure() {
        AppUtils.showToast(getSelf(), "支付失败");
    }

    /**
     * Set on the first onResume so the recharge list is fetched only once per activity instance.
     */
    private boolean hasLoaded;

    @Override
    protected void onResume() {
        super.onResume();
        if (!hasLoaded) {
            hasLoaded = true;
            loadRechargePrices();
        }
        // Unlike the price list, card info is synced on every resume.
        AppCommon.syncCardInfo();
    }

    @Override
    protected int getEventBusMode() {
        return 1;
    }
}
