/*
 * Collects a card number for recharging, either typed in or filled from a barcode or QR scan, and
 * hands it to the OnConfirmClickListener. Scanning first requests the storage and camera
 * permission groups. It then launches the zxing CaptureActivity through ActivityResultHelper with
 * request code 111. The result callback writes the scanned text into the input only if
 * PriceFormatter.isValidNumber accepts it. Each display override clears the input after its
 * superclass call, so a number from an earlier display does not carry over.
 */
package com.dorvizo.casamiel.main.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
 * 充值卡充值的弹窗
 */
public class RechargeCardPopup extends BasePopupWindow implements View.OnClickListener {

    // 扫码请求码
    private static final int REQUEST_SCAN_CODE = 111;

    // ==================== 构造方法 ====================

    public RechargeCardPopup(Context context) {
        super(context);
        k(Gravity.CENTER);

        // initViews must run before bindClicks, which attaches listeners to the views it looks up.
        initViews();
        setupViews();
        bindClicks();
    }

    // ==================== 生命周期方法 ====================

    @Override
    public View a() {
        return e(R.layout.pop_recharge_card);
    }

    @Override
    protected Animation b() {
        return AnimUtils.createShowAnimation();
    }

    @Override
    protected Animation c() {
        return AnimUtils.createDismissAnimation();
    }

    // ==================== 初始化方法 ====================

    /**
     * 初始化视图
     */
    private void initViews() {
        closeButton = (ImageView) f(R.id.iv_close);
        cardNumberInput = (EditText) f(R.id.et_card_number);
        scanLayout = (LinearLayout) f(R.id.ll_saosao);
        confirmButton = (Button) f(R.id.btn_confirm);
    }

    private void setupViews() {
    }

    /**
     * 绑定点击事件
     */
    private void bindClicks() {
        closeButton.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    // ==================== Click事件处理 ====================

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            H();
        } else if (id == R.id.ll_saosao) {
            // The scanner opens only from the onGranted callback, so no scan starts until the
            // permission request reports a grant.
            requestCameraPermission();
        } else if (id == R.id.btn_confirm) {
            submit();
        }
    }

    // ==================== 工具方法 ====================

    /**
     * 清空输入内容
     */
    private void clearInput() {
        // Guarded so clearing is skipped if the input field was never found.
        if (cardNumberInput != null) {
            cardNumberInput.setText("");
        }
    }

    /**
     * 提交数据
     */
    private void submit() {
        // The text is trimmed, so whitespace-only input such as "   " becomes empty and triggers
        // the hint toast.
        String cardNumber = cardNumberInput.getText().toString().trim();

        if (TextUtils.isEmpty(cardNumber)) {
            AppUtils.showToast(getContext(), getContext().getResources().getString(R.string.hint_input_number));
            return;
        }

        if (listener != null) {
            // The confirm button is passed as the view. The popup does not close itself here; that
            // is left to the listener.
            listener.onConfirmClick(this, confirmButton, cardNumber);
        }
    }

    /**
     * 请求扫码所需权限
     */
    private void requestCameraPermission() {
        List<String> permissions = new ArrayList<>();
        // Both permission groups are merged into one array so they are requested in a single call.
        Collections.addAll(permissions, Permission.Group.STORAGE);
        Collections.addAll(permissions, Permission.Group.CAMERA);

        PermissionHelper.requestPermissions(getContext(),
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions) {
                        openScanner();
                    }
                }, permissions.toArray(new String[0]));
    }

    /**
     * 打开扫码界面
     */
    private void openScanner() {
        Intent intent = new Intent(getContext(), CaptureActivity.class);

        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);
        config.setShake(true);
        config.setDecodeBarCode(true);
        // The colours are passed to ZxingConfig as resource ids.
        config.setReactColor(R.color.csml_yellow1);
        config.setScanLineColor(R.color.csml_yellow1);
        config.setFrameLineColor(R.color.white);
        config.setFullScreenScan(false);

        // The scanner reads its settings from the extra key zxingConfig.
        intent.putExtra("zxingConfig", config);

        // The result comes back to onScanResult along with REQUEST_SCAN_CODE, which that method
        // checks.
        ActivityResultHelper.getInstance().startActivityForResult(getContext(), intent,
                REQUEST_SCAN_CODE,
                this::onScanResult);
    }

    /**
     * 处理扫码结果
     */
    private void onScanResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, non-OK results and a null intent are all ignored, and the input is
        // left unchanged.
        if (requestCode == REQUEST_SCAN_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The decoded text is read from the codedContent extra.
            String content = data.getStringExtra("codedContent");
            LogUtils.debug(TAG, "扫描结果为：" + content);

            // Only content that isValidNumber accepts replaces the input; anything else shows a
            // toast and keeps the current text.
            if (PriceFormatter.isValidNumber(content)) {
                cardNumberInput.setText(content);
            } else {
                AppUtils.showToast(getContext(), "扫码信息错误");
            }
        }
    }

    // ==================== 设置监听器 ====================

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        // Each call replaces the previous listener; without one, a non-empty confirm does nothing.
        this.listener = listener;
    }

    // ==================== 生命周期回调 ====================

    // 每次显示时清空输入
    @Override
    public void d() {
        // The input is cleared after the superclass call, the same pattern used by the other three
        // overrides.
        super.d();
        clearInput();
    }

    @Override
    public void a(int anchorViewResid) {
        super.a(anchorViewResid);
        clearInput();
    }

    @Override
    public void a(View anchorView) {
        super.a(anchorView);
        clearInput();
    }

    @Override
    public void a_(int x, int y) {
        super.a_(x, y);
        clearInput();
    }

    // ==================== 成员变量 ====================

    private ImageView closeButton;
    private EditText cardNumberInput;
    private LinearLayout scanLayout;
    private Button confirmButton;

    private String TAG = "BindGiftCouponPopup";
    private OnConfirmClickListener listener;

    // ==================== 监听器接口 ====================

    /**
     * 确认点击监听接口
     */
    public interface OnConfirmClickListener {
        /**
         * Receives the popup, the confirm button and the trimmed, non-empty card number.
         */
        void onConfirmClick(BasePopupWindow popupWindow, View view, String cardNumber);
    }
}
