/*
 * Collects a gift coupon code, either typed or scanned, and passes it to a listener. Tapping the
 * scan icon first requests storage and camera permission through PermissionHelper, then opens the
 * ZXing CaptureActivity. The scanned text returns through ActivityResultHelper to onScanResult,
 * which fills the input field only if PriceFormatter.isValid accepts it. Confirm trims the field
 * and hands a non-empty code to OnCouponActionListener without dismissing the popup itself. Four
 * base-class overrides call super and then empty the field, so a reused popup starts blank.
 */
package com.dorvizo.casamiel.main.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.utils.AnimUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.yanzhenjie.permission.runtime.Permission;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

import unnamed.ActivityResultHelper;
import unnamed.PermissionHelper;

/**
 * 绑定优惠券弹窗
 */
public class BindGiftCouponPopup extends BasePopupWindow implements View.OnClickListener {
    /**
     * Optional. When it is null, confirm still checks for an empty code, but a valid code goes
     * nowhere.
     */
    private OnCouponActionListener actionListener;
    private String TAG = "BindGiftCouponPopup";
    private TextView cancelButton, confirmButton;
    private EditText cardNumberInput;
    private ImageView scanButton;
    /**
     * Passed to ActivityResultHelper and checked again in onScanResult, so only the result of this
     * scan request fills the field.
     */
    private static final int REQUEST_CODE_SCAN = 111;

    /**
     * initViews must run before bindListeners, because bindListeners attaches click handlers to
     * the views that initViews looks up.
     */
    public BindGiftCouponPopup(Context context) {
        super(context);
        k(Gravity.CENTER);
        initViews();
        initState();
        bindListeners();
    }

    @Override
    public View a() {
        return e(R.layout.pop_bind_gift_coupon);
    }

    @Override
    protected Animation b() {
        return AnimUtils.createShowAnimation();
    }

    @Override
    protected Animation c() {
        return AnimUtils.createDismissAnimation();
    }

    private void initViews() {
        cardNumberInput = f(R.id.et_card_number);
        scanButton = f(R.id.iv_saosao);
        cancelButton = f(R.id.tv_cancel);
        confirmButton = f(R.id.tv_confirm);
    }

    private void bindListeners() {
        scanButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Clicks from any view without a matching case do nothing.
        switch (v.getId()) {
            case R.id.iv_saosao:
                openScanner();
                break;
            case R.id.tv_confirm:
                submitCardNumber();
                break;
            case R.id.tv_cancel:
                H();
                break;
        }
    }

    /**
     * The null check allows this to be called before initViews has assigned the field.
     */
    private void clearInput() {
        if (cardNumberInput != null) {
            cardNumberInput.setText("");
        }
    }

    private void submitCardNumber() {
        // Trimmed first, so input made only of spaces counts as empty. For example, "  " becomes
        // "" and shows the please-input toast.
        String cardNum = cardNumberInput.getText().toString().trim();
        if (TextUtils.isEmpty(cardNum)) {
            AppUtils.showToast(this.getContext(), this.getContext().getResources().getString(R.string.tip_please_input_gift_coupon_code));
            return;
        }

        if (actionListener != null) {
            actionListener.onConfirmClick(this, confirmButton, cardNum);
        }
    }

    /**
     * 打开条码扫描工具
     */
    private void openScanner() {
        // Both permission groups go into one request, so a single onGranted callback starts the
        // scanner. Only onGranted is overridden here, so the scanner opens only after a grant.
        List<String> permissions = new ArrayList<>();
        Collections.addAll(permissions, Permission.Group.STORAGE);
        Collections.addAll(permissions, Permission.Group.CAMERA);
        PermissionHelper.request(this.getContext(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
                startCaptureActivity();
            }
        }, permissions.toArray(new String[permissions.size()]));
    }

    private void startCaptureActivity() {
        Intent intent = new Intent(this.getContext(), CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);//是否播放扫描声音
        config.setShake(true);//是否震动
        config.setDecodeBarCode(true);//是否扫描条形码
        config.setReactColor(R.color.csml_yellow1);//四个扫描边角颜色
        config.setScanLineColor(R.color.csml_yellow1);//扫描线颜色
        config.setFrameLineColor(R.color.white);//扫描框边框颜色
        config.setFullScreenScan(false);//是否全屏扫描
        // CaptureActivity receives the settings above under the "zxingConfig" key.
        intent.putExtra("zxingConfig", config);

        // A popup has no onActivityResult of its own, so the result is routed back through
        // ActivityResultHelper to onScanResult.
        ActivityResultHelper.getInstance().startActivityForResult(this.getContext(), intent, REQUEST_CODE_SCAN, this::onScanResult);
    }

    private void onScanResult(int req, int res, Intent data) {
        // All three checks must pass. A cancelled scan, another request code or a missing intent
        // is ignored without any message.
        if (req == REQUEST_CODE_SCAN && res == Activity.RESULT_OK && data != null) {
            String scanResult = data.getStringExtra("codedContent");
            LogUtils.debug(TAG, "扫描结果为：" + scanResult);
            // Only text that PriceFormatter.isValid accepts replaces the field. Otherwise the
            // previous input stays and an error toast is shown.
            if (PriceFormatter.isValid(scanResult)) {
                cardNumberInput.setText(scanResult);
            } else {
                AppUtils.showToast(this.getContext(), "扫码信息错误");
            }
        }
    }

    public void setOnCouponActionListener(OnCouponActionListener listener) {
        actionListener = listener;
    }

    /**
     * This and the next three overrides each call super first and then clear the code field, so
     * whichever of them is used, the input starts empty.
     */
    @Override
    public void d() {
        super.d();
        clearInput();
    }

    @Override
    public void a(int gravity) {
        super.a(gravity);
        clearInput();
    }

    @Override
    public void a(View anchor) {
        super.a(anchor);
        clearInput();
    }

    @Override
    public void a_(int offsetX, int offsetY) {
        super.a_(offsetX, offsetY);
        clearInput();
    }

    private void initState() {
    }

    /**
     * onConfirmClick receives this popup, the confirm button as the anchor view and the trimmed,
     * non-empty code.
     */
    public interface OnCouponActionListener {
        void onConfirmClick(BasePopupWindow popupWindow, View anchorView, String cardNum);

        void onCancelClick(BasePopupWindow popupWindow, View anchorView);
    }
}
