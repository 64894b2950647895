/*
 * Lets a signed-in member bind a gift coupon by entering or scanning its code and confirming with
 * an SMS verification code sent to the phone number on their member profile. initData reads that
 * number once and shows it masked, and sendVerifyCode later uses the same stored value. A confirm
 * tap checks both fields, asks for confirmation in a dialog, and only then calls bindGiftCoupon,
 * which reads the fields again and sends the bind request. The scan path asks for camera and
 * storage permissions, opens the scanner for a result, and onActivityResult copies an accepted
 * scan into the coupon field.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.iphoneDialog.IphoneDialogBuilder;
import com.dorvizo.casamiel.main.modle.bean.my.MemberInfoBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.utils.LogUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.widget.CountDownTextView;
import com.yanzhenjie.permission.runtime.Permission;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;

import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import unnamed.AspectManager;
import unnamed.SimpleApiCallback;
import unnamed.CouponApi;
import unnamed.LoginApi;
import unnamed.PermissionHelper;

public class BindGiftCouponActivity extends BaseActivity {

    private ImageButton backButton;
    private EditText cardNumberEdit;
    private EditText codeEdit;
    private ImageView scanImage;
    private CountDownTextView codeCountDown;
    private TextView phoneTextView;
    private Button confirmButton;

    /**
     * Stays empty when there is no member info or its mobile is blank; sendVerifyCode then relies
     * on AppUtils.checkPhoneNumber to stop the request.
     */
    private String mobile = "";

    /**
     * Lets onActivityResult tell the scanner's result apart from any other activity result that
     * reaches this screen.
     */
    private static final int REQUEST_CODE_SCAN = 111;

    // Static part of the join point woven around onActivityResult
    private static JoinPoint.StaticPart onActivityResultStaticPart;

    static {
        initJoinPoints();
    }

    /**
     * Runs once from the static initializer, so each onActivityResult call only has to build the
     * per-call join point from this shared static part.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("BindGiftCouponActivity.java", BindGiftCouponActivity.class);
        onActivityResultStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onActivityResult",
                        "com.dorvizo.casamiel.main.ui.my.activity.BindGiftCouponActivity",
                        "int:int:android.content.Intent", "requestCode:resultCode:data", "", "void"), 228);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_gift_coupon;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        cardNumberEdit = findViewById(R.id.et_card_number);
        codeEdit = findViewById(R.id.et_code);
        scanImage = findViewById(R.id.iv_saosao);
        codeCountDown = findViewById(R.id.tv_code);
        phoneTextView = findViewById(R.id.tv_send_phone);
        confirmButton = findViewById(R.id.btn_confirm);
    }

    @Override
    protected void initData() {
        MemberInfoBean memberInfo = AppCommon.getMemberInfo(this);
        if (memberInfo != null && !TextUtils.isEmpty(memberInfo.getMobile())) {
            mobile = memberInfo.getMobile();
        }

        // Shows the first 3 and last 4 digits, e.g. 13812345678 becomes 138****5678; a number of 6
        // or fewer characters, or an empty one, is shown as it is.
        String convertMobile = mobile;
        if (!TextUtils.isEmpty(mobile) && mobile.length() > 6) {
            convertMobile = mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
        }
        // The text reads "verification code sent to phone number %s".
        phoneTextView.setText(String.format("验证码发送至手机号%s", convertMobile));
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        scanImage.setOnClickListener(this);
        codeCountDown.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.iv_saosao:
                requestScanPermission();
                break;
            case R.id.tv_code:
                sendVerifyCode();
                break;
            case R.id.btn_confirm:
                confirmBindGiftCoupon();
                break;
            default:
                break;
        }
    }

    private void sendVerifyCode() {
        // Sends the code to the profile number held in mobile, not to anything the user types; a
        // failed check ends here and makes no request.
        if (!AppUtils.checkPhoneNumber(getSelf(), mobile)) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        LoginApi.getInstance().getSmsCode(getSelf(), params, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String message) {
                AppUtils.handleErrorCode(getSelf(), code, message);
            }

            @Override
            public void onSuccess(String data) {
                // The countdown starts only after the server reports success, so a failed send
                // leaves the button free to tap again.
                codeCountDown.start();
                AppUtils.showToast(getSelf(), "验证码发送成功");
            }
        });
    }

    /**
     * Only opens the confirmation dialog; nothing is sent until the user taps its positive button.
     */
    private void confirmBindGiftCoupon() {
        String cardNumber = cardNumberEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();

        if (TextUtils.isEmpty(cardNumber)) {
            AppUtils.showToast(getSelf(), "请输入礼品券码");
            return;
        }
        // checkVerifyCode shows its own message on failure, so this method just returns.
        if (!AppUtils.checkVerifyCode(getSelf(), code)) {
            return;
        }

        // The positive button closes the dialog and then binds; the negative button only closes
        // it.
        new IphoneDialogBuilder(getSelf())
                .setTitleText(getResources().getString(R.string.tips))
                .setMessageText("您确定要绑定此礼品券吗？")
                .setPositiveButtonText("确定", (DialogInterface.OnClickListener) (dialog, which) -> {
                    dialog.dismiss();
                    bindGiftCoupon();
                })
                .setNegativeButtonText("取消", (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss())
                .getDialog().show();
    }

    private void bindGiftCoupon() {
        // Reads the fields again at the moment of the positive click, so the request carries the
        // current field contents rather than values passed from confirmBindGiftCoupon.
        String cardNumber = cardNumberEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();

        Map<String, Object> params = new HashMap<>();
        // "yzm" carries the SMS code and "ticketcode" carries the coupon code.
        params.put("yzm", code);
        params.put("ticketcode", cardNumber);
        CouponApi.getInstance().bindCoupon(getSelf(), params, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String message) {
                AppUtils.handleErrorCode(getSelf(), code, message);
            }

            @Override
            public void onSuccess(String data) {
                // On success the user sees "gift coupon bound" and the screen closes; on error the
                // code and message are passed to the shared error handler.
                AppUtils.showToast(getSelf(), "绑定礼品券成功");
                onBackPressed();
            }
        });
    }

    // region 扫一扫

    private void requestScanPermission() {
        // Collects both permission groups into one array so a single request covers them;
        // startScan runs only from the granted callback.
        List<String> denyList = new ArrayList<>();
        Collections.addAll(denyList, Permission.Group.STORAGE);
        Collections.addAll(denyList, Permission.Group.CAMERA);
        PermissionHelper.requestPermissions(getSelf(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
                startScan();
            }
        }, denyList.toArray(new String[denyList.size()]));
    }

    private void startScan() {
        // The scanner is opened for a result under REQUEST_CODE_SCAN, and its output arrives in
        // onActivityResult.
        Intent intent = new Intent(getSelf(), CaptureActivity.class);

        // region ZxingLib

        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true); // 是否播放扫描声音
        config.setShake(true); // 是否震动
        config.setDecodeBarCode(true); // 是否扫描条形码
        config.setReactColor(R.color.csml_yellow1); // 扫描框角颜色
        config.setScanLineColor(R.color.csml_yellow1); // 扫描线颜色
        config.setFrameLineColor(R.color.white); // 扫描框边颜色
        config.setFullScreenScan(false); // 是否全面屏扫描
        // The scanner reads its settings from the "zxingConfig" extra, so the key has to match.
        intent.putExtra("zxingConfig", config); // 传入的参数

        // endregion

        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Boxes the two int arguments so the join point records all three call arguments for the
        // aspect.
        JoinPoint joinPoint = Factory.makeJP(onActivityResultStaticPart, this, this,
                new Object[]{Conversions.intObject(requestCode), Conversions.intObject(resultCode), data});
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Acts only on this screen's scan request, a RESULT_OK result and non-null data; a
            // cancelled scan changes nothing.
            if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK && null != data) {
                String result = data.getStringExtra("codedContent");
                LogUtils.debug(logTag , "扫描结果为：" + result);

                // The scanned text goes into the coupon field only when PriceFormatter.isValid
                // accepts it; otherwise the user sees "scan info error" and the field keeps its
                // old value.
                if (PriceFormatter.isValid(result)) {
                    cardNumberEdit.setText(result);
                } else {
                    AppUtils.showToast(getSelf(), "扫码信息错误");
                }
            }
        } finally {
            // Runs in finally so the aspect is told the method ended even if handling the result
            // throws.
            AspectManager.aspectOf().afterExecution(joinPoint);
        }
    }

    // endregion
}
