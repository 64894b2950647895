/*
 * Lets a user redeem a paper pickup coupon: a code is typed, passed in at launch or scanned, the
 * products tied to it are fetched and listed with every item pre-checked, a delivery address
 * arrives as an AddressBean event, and after a confirm dialog an order is created from the checked
 * items. A typed code replaces the qrcode field only when the product lookup succeeds, and that
 * field is what the order request sends. The order response picks a route by pay method: WeChat
 * through PaymentHelper, Alipay with its result coming back as a Handler message, or immediate
 * success when the order is already paid. Success opens a success screen and an Alipay failure
 * returns to the main activity.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.iphoneDialog.IphoneAlertDialog;
import com.dorvizo.casamiel.iphoneDialog.IphoneDialogBuilder;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSSubmitGoodsBean;
import com.dorvizo.casamiel.main.modle.bean.my.AddressBean;
import com.dorvizo.casamiel.main.modle.bean.my.ExchangeProductBean;
import com.dorvizo.casamiel.main.modle.bean.pay.AliPayResult;
import com.dorvizo.casamiel.main.modle.bean.pay.CouponExchangePaymentResultBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.my.adapter.ExchangeProductAdapter;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.dorvizo.casamiel.utils.PaymentHelper;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.SpanUtils;
import com.yanzhenjie.permission.runtime.Permission;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import unnamed.CouponApi;
import unnamed.PermissionHelper;
import unnamed.SimpleApiCallback;

public class ExchangeCouponActivity extends BaseActivity {

    private ImageButton backButton;
    private ImageView scanImage;
    private EditText qrcodeInput;
    private TextView searchText;
    private LinearLayout productLayout;
    private RecyclerView recyclerView;
    private TextView addAddressText;
    private TextView addressText;
    private Button exchangeButton;

    /**
     * Request code used to start the scanner; onActivityResult only reads results that carry this
     * code.
     */
    private static final int scanRequestCode = 111;
    private boolean autoSearch = true;

    /**
     * Set only by onAddressEvent; while it is null, both confirmExchange and submitExchangeOrder
     * stop with a toast.
     */
    private AddressBean address;
    /**
     * Code that the order is created with. It starts empty, can be filled from the launch extra in
     * initData, and is overwritten only by a successful searchCoupon lookup.
     */
    private String qrcode = "";
    private ExchangeProductAdapter productAdapter;
    /**
     * Receives Alipay results through WeakActivityHandler; created in initData and recreated in
     * the Alipay branch if it is still null.
     */
    private Handler handler;
    /**
     * Last order response, kept as a field because the payment branches read it after the
     * callback.
     */
    private CouponExchangePaymentResultBean paymentResult;

    /**
     * Built on first use in confirmExchange and reused afterwards, so repeated taps never stack
     * several dialogs.
     */
    private IphoneAlertDialog confirmDialog;

    /**
     * A null or empty code is stored as "", which makes initListener skip the automatic search.
     */
    public static void launch(Context context, String qrcode) {
        Bundle bundle = new Bundle();
        bundle.putString("qrcode", TextUtils.isEmpty(qrcode) ? "" : qrcode);
        ActivityUtils.startActivityWithBundle(context, ExchangeCouponActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exchange_coupon;
    }

    @Override
    protected int getEventBusMode() {
        return 1;
    }

    @Override
    protected boolean isFitsSystemWindows() {
        return false;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();

        // The fake_status_bar view is used as the status bar spacer, so content stays below the
        // transparent bar set by getStatusBarColor, and the status bar text is kept light.
        ImmersionBar.with(this).getTag(logTag)
                .statusBarDarkFont(false)
                .statusBarView(R.id.fake_status_bar)
                .addTag(logTag)
                .init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        scanImage = findViewById(R.id.iv_saoma);
        qrcodeInput = findViewById(R.id.et_qrcode);
        searchText = findViewById(R.id.tv_search);
        productLayout = findViewById(R.id.ll_product);
        recyclerView = findViewById(R.id.mRecycleView);
        addAddressText = findViewById(R.id.tv_add_address);
        addressText = findViewById(R.id.tv_address);
        exchangeButton = findViewById(R.id.btn_exchange);

        // Start with the product list hidden and exchange disabled until a lookup returns at least
        // one item; the add-address prompt shows until an address event arrives.
        productLayout.setVisibility(View.GONE);
        exchangeButton.setEnabled(false);
        addAddressText.setVisibility(View.VISIBLE);
        addressText.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // Reads the code put in by launch; initListener checks this field to decide whether to
        // search right away.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("qrcode")) {
            qrcode = bundle.getString("qrcode");
        }

        handler = new WeakActivityHandler(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getSelf()));
        // Vertical list with a 10dp gap between product rows.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(10f), LinearLayout.VERTICAL));
        recyclerView.setNestedScrollingEnabled(false);

        productAdapter = new ExchangeProductAdapter();
        productAdapter.bindToRecyclerView(recyclerView);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        scanImage.setOnClickListener(this);
        searchText.setOnClickListener(this);
        addAddressText.setOnClickListener(this);
        addressText.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);

        // Only a tap on the check icon toggles selection; the whole list is redrawn so the icon
        // state matches the bean.
        productAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            ExchangeProductBean bean = productAdapter.getItem(position);
            if (view.getId() == R.id.iv_check && bean != null) {
                bean.setCheck(!bean.isCheck());
                productAdapter.notifyDataSetChanged();
            }
        });

        // A code passed in at launch is shown in the input and searched at once, so the product
        // list appears without tapping search.
        if (!TextUtils.isEmpty(qrcode)) {
            qrcodeInput.setText(qrcode);
            searchCoupon();
        }
    }

    @Override
    protected void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.iv_saoma:
                // Scanning and address selection both need a logged-in user; otherwise the
                // not-logged-in dialog is shown instead.
                if (AppCommon.isLoggedIn(getSelf())) {
                    requestScanPermission();
                } else {
                    AppCommon.showNotLoggedInDialog(getSelf());
                }
                break;
            case R.id.tv_search:
                searchCoupon();
                break;
            case R.id.tv_add_address:
            case R.id.tv_address:
                if (AppCommon.isLoggedIn(getSelf())) {
                    openAddressManage();
                } else {
                    AppCommon.showNotLoggedInDialog(getSelf());
                }
                break;
            case R.id.btn_exchange:
                confirmExchange();
                break;
        }
    }

    /**
     * Asks for the storage and camera groups in one request. Only onGranted is handled here, so
     * the scanner opens only when permission is granted.
     */
    private void requestScanPermission() {
        List<String> permissions = new ArrayList<>();
        Collections.addAll(permissions, Permission.Group.STORAGE);
        Collections.addAll(permissions, Permission.Group.CAMERA);
        PermissionHelper.requestPermissions(getSelf(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
                openScanner();
            }

        }, permissions.toArray(new String[permissions.size()]));
    }

    /**
     * Configures the scanner to beep, vibrate and also decode bar codes, using a framed scan area
     * rather than full screen; the result returns to onActivityResult under scanRequestCode.
     */
    private void openScanner() {
        Intent intent = new Intent(getSelf(), CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);
        config.setShake(true);
        config.setDecodeBarCode(true);
        config.setReactColor(R.color.csml_yellow1);
        config.setScanLineColor(R.color.csml_yellow1);
        config.setFrameLineColor(R.color.white);
        config.setFullScreenScan(false);
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, scanRequestCode);
    }

    /**
     * Opens address management; the address itself is updated only when an AddressBean is posted
     * to onAddressEvent.
     */
    private void openAddressManage() {
        Bundle bundle = new Bundle();
        bundle.putInt("from", 1);
        bundle.putBoolean("isUse", true);
        ActivityUtils.startActivityWithBundle(getSelf(), AddressManageActivity.class, bundle);
    }

    /**
     * Checks in order: a code, at least one checked product, an address. It stops at the first
     * failure with a toast and only then asks for confirmation; the positive button runs
     * submitExchangeOrder.
     */
    private void confirmExchange() {
        if (TextUtils.isEmpty(qrcode)) {
            AppUtils.showToast(getSelf(), "请扫描纸质提货券码");
            return;
        }
        List<QGSSubmitGoodsBean> goodsList = getCheckedGoods();
        if (goodsList.isEmpty()) {
            AppUtils.showToast(getSelf(), "请选择提货商品");
            return;
        }
        if (address == null) {
            AppUtils.showToast(getSelf(), "请填写地址");
            return;
        }

        if (confirmDialog == null) {
            confirmDialog = new IphoneDialogBuilder(getSelf())
                    .setTitleText("提示")
                    .setMessageText("您确定兑换吗？")
                    .setPositiveButtonText("确定", (dialog, which) -> {
                        dialog.dismiss();
                        submitExchangeOrder();
                    })
                    .setNegativeButtonText("再想想看", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .getDialog();
        }
        // Guards against showing the same dialog twice on quick repeated taps.
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * Looks up products for the trimmed input. On success, qrcode takes the text and the list is
     * filled. On error the list is cleared, which disables exchange, but qrcode keeps its previous
     * value.
     */
    private void searchCoupon() {
        final String text = qrcodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            AppUtils.showToast(getSelf(), "请扫描纸质提货券码");
            return;
        }

        CouponApi.getInstance().getProductsByQrcode(getSelf(), text,
                new SimpleApiCallback<List<ExchangeProductBean>>() {
                    @Override
                    public void onSuccess(List<ExchangeProductBean> beans) {
                        qrcode = text;
                        showProducts(beans);
                    }
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        showProducts(null);
                        AppUtils.handleErrorCode(getSelf(), errorCode, errorMessage);
                    }
                });
    }

    /**
     * Marks every returned product as checked, then replaces the adapter data. For example, three
     * products make the list visible and enable exchange, while a null or empty result hides the
     * list and disables the button.
     */
    private void showProducts(List<ExchangeProductBean> products) {
        if (products != null) {
            for (ExchangeProductBean productBean : products) {
                productBean.setCheck(true);
            }
        }
        productAdapter.setNewData(products);
        if (productAdapter.getItemCount() > 0) {
            productLayout.setVisibility(View.VISIBLE);
            exchangeButton.setEnabled(true);
        } else {
            productLayout.setVisibility(View.GONE);
            exchangeButton.setEnabled(false);
        }
    }

    /**
     * Repeats the checks of confirmExchange because this is the method the dialog's positive
     * button calls, then sends the code, address id, an empty remark and the checked goods.
     */
    private void submitExchangeOrder() {
        if (TextUtils.isEmpty(qrcode)) {
            AppUtils.showToast(getSelf(), "请扫描纸质提货券码");
            return;
        }
        List<QGSSubmitGoodsBean> goodsList = getCheckedGoods();
        if (goodsList.isEmpty()) {
            AppUtils.showToast(getSelf(), "请选择提货商品");
            return;
        }
        if (address == null) {
            AppUtils.showToast(getSelf(), "请填写地址");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("qrcode", qrcode);
        params.put("consigneeId", address.getConsigneeId());
        params.put("remark", "");
        params.put("goodsList", goodsList);
        CouponApi.getInstance().createOrderByQrcode(getSelf(), params,
                new SimpleApiCallback<CouponExchangePaymentResultBean>() {
            @Override
            public void onSuccess(CouponExchangePaymentResultBean bean) {
                paymentResult = bean;
                // A null response ends here silently with no message.
                if (paymentResult == null) {
                    return;
                }
                // "1" pays through WeChat and "2" through Alipay; both treat an already paid order
                // as success. "3" only reacts when the order is already paid, and any other value
                // does nothing.
                switch (paymentResult.getPayMethod()) {
                    case "1":
                        if (paymentResult.isPayed()) {
                            // 已支付，直接按兑换成功处理
                            AppUtils.showToast(getSelf(), "您已支付");
                            onExchangeSuccess();
                            return;
                        }
                        // The payment request string is parsed as JSON; if parsing or the call
                        // throws, the exception is only printed and the screen stays as it is.
                        try {
                            PaymentHelper.getInstance().payWeChat(getSelf(), 1,
                                    new JSONObject(paymentResult.getPaymentrequest()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "2":
                        if (paymentResult.isPayed()) {
                            // 已支付，直接按兑换成功处理
                            AppUtils.showToast(getSelf(), "您已支付");
                            onExchangeSuccess();
                            return;
                        }

                        // Ensures the Alipay call has a handler to post its result to, which
                        // handleAliPayMessage then reads.
                        if (handler == null) {
                            handler = new WeakActivityHandler(ExchangeCouponActivity.this);
                        }
                        PaymentHelper.getInstance().payAlipay(getSelf(), paymentResult.getPaymentrequest(), handler);
                        break;
                    case "3":
                        // 已支付则直接按兑换成功处理
                        if (paymentResult.isPayed()) {
                            onExchangeSuccess();
                            return;
                        }
                        break;
                    default:
                        break;
                }

            }
            @Override
            public void onError(int errorCode, String errorMessage) {
                // These two codes get their own dialogs through handleSubmitError; every other
                // error goes to the shared error handler.
                if (errorCode == -39 || errorCode == -40) {
                    handleSubmitError(errorCode);
                } else {
                    AppUtils.handleErrorCode(getSelf(), errorCode, errorMessage);
                }
            }
        });

    }

    /**
     * Maps -39 to the bind-card-or-settings dialog and -40 to the insufficient-balance dialog;
     * other codes are ignored here.
     */
    private void handleSubmitError(int errorCode) {
        switch (errorCode) {
            case -39:
                AppCommon.showBindCardOrSettingDialog(getSelf());
                break;
            case -40:
                AppCommon.showInsufficientBalanceDialog(getSelf());
                break;
        }
    }

    private void onExchangeSuccess() {
        AppUtils.showToast(getSelf(), "兑换成功");
        AppCommon.startSuccess(getSelf(), 8, null, true);
    }

    /**
     * Reached only from the Alipay result path; returns the user to the main activity.
     */
    private void onExchangeFailed() {
        AppUtils.showToast(getSelf(), "兑换失败");
        AppCommon.openMainActivity(getSelf(), true, 0);
    }

    /**
     * Holds the activity weakly so queued payment messages do not keep a destroyed activity alive;
     * a message that arrives after the activity is collected is dropped.
     */
    private static class WeakActivityHandler extends Handler {
        private WeakReference<ExchangeCouponActivity> activityRef;

        WeakActivityHandler(ExchangeCouponActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ExchangeCouponActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleAliPayMessage(msg);
            }
        }
    }

    /**
     * Only messages with what equal to 12 are read, and their obj is cast to a string map to build
     * the result. Any status other than 9000 counts as failure.
     */
    public void handleAliPayMessage(Message msg) {
        if (msg.what == 12) {
            AliPayResult aliPayResult = new AliPayResult((Map<String, String>) msg.obj);
            LogUtils.debug(logTag, "aliPayResult: " + aliPayResult.toString());
            aliPayResult.getResult();
            String resultStatus = aliPayResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                onExchangeSuccess();
            } else {
                onExchangeFailed();
            }
        }
    }

    /**
     * Turns each checked product into one submit item with quantity fixed at 1. For example, three
     * listed products with two checked give two items of quantity 1; an empty adapter gives an
     * empty list, which the callers reject.
     */
    private List<QGSSubmitGoodsBean> getCheckedGoods() {
        List<QGSSubmitGoodsBean> goodsList = new ArrayList<>();
        for (ExchangeProductBean beans : productAdapter.getData()) {
            if (beans.isCheck()) {
                QGSSubmitGoodsBean bean = new QGSSubmitGoodsBean();
                bean.setGoodsBaseId(beans.getGoodsBaseId());
                bean.setGoodsQuantity(1);
                bean.setGoodsRelationId(beans.getRelationId());
                bean.setPrice(beans.getPrice());
                goodsList.add(bean);
            }
        }
        return goodsList;
    }

    /**
     * Runs on the main thread. A null bean clears the address and shows the prompt again;
     * otherwise the address text shows name and phone on one line and the full address on the
     * next, both at 13sp.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressEvent(AddressBean bean) {
        this.address = bean;
        if (this.address == null) {
            addAddressText.setVisibility(View.VISIBLE);
            addressText.setVisibility(View.GONE);
        } else {
            addAddressText.setVisibility(View.GONE);
            addressText.setVisibility(View.VISIBLE);
            SpanUtils.with(addressText).append((CharSequence) String.format("%s  %s", address.getRealName(), address.getPhone())).appendLine()
                    .setForegroundColor(getResources().getColor(R.color.black_444)).setFontSize(13, true)
                    .append((CharSequence) address.getFullAddress())
                    .setForegroundColor(getResources().getColor(R.color.black_444)).setFontSize(13, true)
                    .create();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only this screen's scan request, and only when it succeeded with data. The
        // scanned text must pass PriceFormatter.isValid before it fills the input and starts a
        // search; otherwise an error toast is shown.
        if (requestCode == scanRequestCode && resultCode == RESULT_OK && data != null) {
            String body = data.getStringExtra("codedContent");
            LogUtils.debug(logTag, "扫描结果为：" + body);
            if (PriceFormatter.isValid(body)) {
                qrcodeInput.setText(body);
                searchCoupon();
            } else {
                AppUtils.showToast(getSelf(), "二维码信息错误");
            }
        }
    }

}
