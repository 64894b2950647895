/*
 * Lets a signed-in member top up a gift card by entering or scanning its code and confirming with
 * an SMS verification code. The member's mobile number is read once in initData, shown masked, and
 * kept in the mobile field, which sendVerifyCode later sends to. Card codes come from typing or
 * from the scanner launched with request code 111, whose result onActivityResult writes into the
 * card field. Confirming runs validation, then a confirmation dialog, then the recharge request. A
 * successful recharge is followed by a user-info refresh that saves the new profile.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.app.UserSession;
import com.dorvizo.casamiel.permission.PermissionHelper;
import com.dorvizo.casamiel.util.LogUtil;
import com.dorvizo.casamiel.util.PreferenceStore;
import com.dorvizo.casamiel.util.TextValidator;
import com.dorvizo.casamiel.util.ToastUtil;
import com.dorvizo.casamiel.iphoneDialog.IosDialogBuilder;
import com.dorvizo.casamiel.main.modle.bean.my.MemberInfoBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.net.HttpCallback;
import com.dorvizo.casamiel.net.api.ApiClient;
import com.dorvizo.casamiel.net.api.SmsApi;
import com.dorvizo.casamiel.widget.CountDownTextView;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值礼品卡界面
 */
public class RechargeGiftCardActivity extends BaseActivity implements View.OnClickListener {

    private String logTag = "RechargeGiftCardActivity";

    private EditText et_card_number;  // 礼品卡号
    private EditText et_code;  // 验证码
    private CountDownTextView tv_code;  // 获取验证码
    private ImageView iv_saosao;    // 扫描二维码
    private TextView tv_send_phone; // 验证码发送至手机号
    private Button btn_confirm; // 确认充值
    private ImageButton  ib_back; // 返回

    /**
     * Starts empty so the masking and the send check work on a blank string when no member info or
     * mobile is stored.
     */
    private String mobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_gift_card);

        // Views must be looked up before initData writes the masked number and before bindEvent
        // attaches listeners, so this order matters.
        initViews();
        initData();
        bindEvent();
    }

    private void initViews() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        et_card_number = (EditText) findViewById(R.id.et_card_number);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_code = (CountDownTextView) findViewById(R.id.tv_code);
        iv_saosao = (ImageView) findViewById(R.id.iv_saosao);
        tv_send_phone = (TextView) findViewById(R.id.tv_send_phone);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);

    }

    /**
     * 显示验证码接收手机号（中间四位隐藏）
     */
    protected void initData() {
        MemberInfoBean memberInfoBean = UserSession.getMemberInfo(this);
        if (memberInfoBean != null && !TextUtils.isEmpty(memberInfoBean.getMobile())) {
            mobile =  memberInfoBean.getMobile();
        }

        // A number of seven or more characters keeps its first three and last four around four
        // stars, e.g. "12345678901" becomes "123****8901"; shorter or empty numbers are shown as
        // they are.
        String realPhone = mobile;
        if (!TextUtils.isEmpty(mobile) && mobile.length() > 6) {
            realPhone = mobile.substring(0,3) + "****"+ mobile.substring(mobile.length() - 4);
        }
        tv_send_phone.setText( String.format("验证码发送至手机号%s",realPhone));

    }


    private void bindEvent() {
        ib_back.setOnClickListener(this);
        iv_saosao.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every bound control routes here by view id; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.iv_saosao://扫描二维码
                checkPermissionAndScan();
                break;
            case R.id.tv_code:
                sendVerifyCode();
                break;
            case R.id.btn_confirm:
                confirmRecharge();
                break;
            default:
                break;
        }
    }

    /**
     * 确认充值
     */
    private void confirmRecharge() {
        String et_card_numberString = et_card_number.getText().toString().trim();
        String verifyCode = et_code.getText().toString().trim();

        // Only the card field is checked here; the verification code goes through
        // ToastUtil.checkCode, which ends the flow when it returns false.
        if(TextUtils.isEmpty(et_card_numberString)){
            ToastUtil.showToast(this, "请输入充值码");
            return;
        }

        if (!ToastUtil.checkCode(this, verifyCode)) return;

        new IosDialogBuilder(this)
                .setTitle(getResources().getString(R.string.tips))                     //设置对话框的标题
                .setMessage("您确定充值此幸福卡吗？")//设置对话框的内容
                //设置对话框的按钮
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    rechargeCard();
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                }).create().show();
    }

    /**
     * 充值
     */
    private void rechargeCard(){
        // The fields are read again here rather than passed in, so any edit made while the dialog
        // was open is what gets sent.
        String et_card_numberString = et_card_number.getText().toString().trim();
        String verifyCode = et_code.getText().toString().trim();

        Map<String, Object> params = new HashMap<>();
            // The typed or scanned card code goes under "qrcode", "cardno" is sent empty, and the
            // SMS code goes under "yzm".
            params.put("cardno","");
        params.put("qrcode",et_card_numberString);
        params.put("yzm",verifyCode);
        ApiClient.getInstance().recharge(this, params, new HttpCallback() {
            @Override
            public void onSuccess(Object object) {
                // A successful recharge does not update the screen itself; it triggers the profile
                // refresh below.
                fetchUserInfo();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.showError(RechargeGiftCardActivity.this, code, msg);
            }

        });
    }


    /**
     * 刷新用户信息
     */
    private void fetchUserInfo() {
        ApiClient.getInstance().getUserInfo(this, true,new HttpCallback() {
            @Override
            public void onSuccess(Object object) {
                // The whole response is stored as a string through PreferenceStore's saveUserInfo.
                PreferenceStore.getInstance(RechargeGiftCardActivity.this).saveUserInfo(object.toString());
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.showError(RechargeGiftCardActivity.this, code, msg);
            }

            @Override
            public void onStart() {
                // onStart fires as the request begins, so the page is opened before the profile
                // response has arrived.
                super.onStart();
                UserSession.openPage(RechargeGiftCardActivity.this, 1,null,true);
            }
        });
    }

    /**
     * 点击获取验证码
     */
    private void sendVerifyCode() {
        // When ToastUtil.checkMobile rejects the stored number, no SMS request is made.
        if (!ToastUtil.checkMobile(this, mobile)) return;

        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        SmsApi.getInstance().send(this, params, new HttpCallback() {
            @Override
            public void onSuccess(Object object) {
                // The countdown starts only after the server accepts the send, so a failed send
                // leaves the button clickable for another try.
                tv_code.start();
                ToastUtil.showToast(RechargeGiftCardActivity.this, "验证码发送成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.showError(RechargeGiftCardActivity.this, code, msg);
            }
        });
    }

    /**
     * 检查相机权限
     */
    private void checkPermissionAndScan() {
        // Both the camera and storage-read permissions are requested together; the scanner opens
        // only from onGranted.
        PermissionHelper.request(this, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(List<String> grantedPermissions) {
                startScanner();
            }
        });
    }


    /**
     * 扫码二维码
     */
    private void startScanner() {
        // Beep, vibration and barcode decoding are turned on and the scan frame is not full
        // screen; the config travels under the "zxingConfig" extra.
        Intent intent = new Intent(RechargeGiftCardActivity.this, CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);
        config.setShake(true);
        config.setDecodeBarCode(true);
        config.setReactColor(R.color.csml_yellow1);
        config.setFrameLineColor(R.color.white);
        config.setFullScreenScan(false);
        intent.putExtra("zxingConfig", config);
        // 111 must match the request code checked in onActivityResult, or scan results are
        // dropped.
        startActivityForResult(intent, 111);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans, other request codes and a null intent leave the card field unchanged.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String codedContent = data.getStringExtra("codedContent");
                LogUtil.debug(logTag, "扫描结果为：" + codedContent);
                // Only content that passes TextValidator.isValid replaces the card field; invalid
                // scans are logged but not applied.
                if(TextValidator.isValid(codedContent)){
                    et_card_number.setText(codedContent);
                }

            }
        }
    }

}
