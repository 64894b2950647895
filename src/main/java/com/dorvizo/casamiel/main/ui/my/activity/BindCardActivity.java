/*
 * Binds an existing member card to the logged-in user's phone, or registers a new card in one
 * step, and then moves on to the post-login flow. initData masks the stored mobile for the hint.
 * The send-code button requests an SMS code for that mobile, and confirm validates the inputs,
 * asks the user to confirm and calls bindCard. bindCard and applyNewCard both record the hasTicket
 * flag from the response and go on to mergeCardAndLogin, which fetches the card list and merges
 * cards and retries when the server asks for that. The scan button requests permissions and opens
 * the QR scanner, and onActivityResult fills in the card number from the scan.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.iphoneDialog.IphoneDialogBuilder;
import com.dorvizo.casamiel.main.modle.bean.my.CardInfoBean;
import com.dorvizo.casamiel.main.modle.bean.my.MemberInfoBean;
import com.dorvizo.casamiel.main.modle.event.LoginEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.utils.LogUtils;
import com.dorvizo.casamiel.utils.PreferenceHelper;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CardApi;
import unnamed.LoginApi;
import unnamed.PermissionHelper;
import unnamed.SimpleApiCallback;

/**
 * 绑定会员卡页面
 */
public class BindCardActivity extends BaseActivity {
    /**
     * Identifies the scanner launch in onActivityResult; results with other request codes are
     * ignored.
     */
    private static final int REQUEST_SCAN_CODE = 111;

    private ImageButton backButton;
    private EditText cardNumberInput;
    private EditText codeInput;
    private ImageView scanButton;
    private CountDownTextView sendCodeButton;
    private TextView phoneTipText;
    private TextView applyText;
    private TextView quitText;
    private Button confirmButton;

    /**
     * Stays empty until initData finds a mobile in the member info. The SMS request and bindCard
     * both send this value, not anything the user typed.
     */
    private String mobile = "";
    /**
     * Set from the bind or register response and passed to startSuccess. It stays at its previous
     * value, false at first, when the field is missing or the response fails to parse.
     */
    private boolean hasTicket = false;


    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        cardNumberInput = findViewById(R.id.et_card_number);
        codeInput = findViewById(R.id.et_code);
        scanButton = findViewById(R.id.iv_saosao);
        sendCodeButton = findViewById(R.id.tv_code);
        phoneTipText = findViewById(R.id.tv_send_phone);
        confirmButton = findViewById(R.id.btn_confirm);
        applyText = findViewById(R.id.tv_apply);
        quitText = findViewById(R.id.tv_quit);
    }

    @Override
    protected void initData() {
        MemberInfoBean memberInfoBean = AppCommon.getMemberInfo(BindCardActivity.this);
        if (memberInfoBean != null && !TextUtils.isEmpty(memberInfoBean.getMobile())) {
            mobile = memberInfoBean.getMobile();
        }
        // Numbers longer than 6 characters keep the first 3 and last 4 characters, e.g.
        // 13800001234 becomes 138****1234; shorter or empty values are shown as they are.
        String secretPhone = mobile;
        if (!TextUtils.isEmpty(mobile) && mobile.length() > 6) {
            secretPhone = mobile.substring(0, 3) + "****"
                    + mobile.substring(mobile.length() - 4);
        }
        phoneTipText.setText(String.format("验证码发送至手机号%s", secretPhone));

        // The colour and underline spans both cover the whole label, from index 0 to its length.
        SpannableString applySS = new SpannableString("一键申请新卡");
        applySS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.csml_yellow1)), 0, "一键申请新卡".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        applySS.setSpan(new UnderlineSpan(), 0, "一键申请新卡".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        applyText.setText(applySS);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        applyText.setOnClickListener(this);
        quitText.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
            // The quit link and the back button both just leave the page without binding.
            case R.id.tv_quit:
                onBackPressed();
                break;
            case R.id.tv_apply:
                //一键申请
                applyNewCard();
                break;
            case R.id.iv_saosao:
                startScanPermission();
                break;
            case R.id.tv_code:
                sendVerifyCode();
                break;
            case R.id.btn_confirm:
                confirmBindCard();
                break;
            default:
                break;
        }
    }

    private void sendVerifyCode() {
        // An invalid mobile stops the request, and checkPhoneNumber is given the activity to
        // report the problem.
        if (AppUtils.checkPhoneNumber(this, mobile)) {
            Map<String, Object> params = new HashMap<>();
            params.put("mobile", mobile);
            LoginApi.getInstance().getSmsCode(this, params, new SimpleApiCallback<String>() {
                @Override
                public void onError(int errorCode, String message) {
                    AppUtils.handleErrorCode(getSelf(), errorCode, message);
                }

                @Override
                public void onSuccess(String result) {
                    // The countdown starts only after the server accepts the request, so a failed
                    // send leaves the button usable at once.
                    sendCodeButton.start();
                    AppUtils.showToast(getSelf(), "验证码发送成功");
                }
            });
        }
    }

    /**
     * Checks that a card number was entered and that the code passes checkVerifyCode, then asks
     * for confirmation before bindCard runs.
     */
    private void confirmBindCard() {
        String cardNumber = cardNumberInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(cardNumber)) {
            AppUtils.showToast(this, "请输入会员卡号");
            return;
        }
        if (!AppUtils.checkVerifyCode(this, code)) {
            return;
        }
        new IphoneDialogBuilder(this)
                .setTitleText(getResources().getString(R.string.tips))
                .setMessageText("您确定要绑定此会员卡吗？")
                .setPositiveButtonText("确定", (dialog, which) -> {
                    dialog.dismiss();

                    bindCard();
                })
                .setNegativeButtonText("取消", (dialog, which) -> {
                    dialog.dismiss();
                }).getDialog().show();
    }

    private void bindCard() {
        // The fields are read again here, so the request carries the text present when the user
        // confirms.
        String cardNumber = cardNumberInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("yzm", code);
        params.put("cardno", cardNumber);
        CardApi.getInstance().bindMemberCard(this, params, new SimpleApiCallback<String>() {
            @Override
            public void onError(int errorCode, String message) {
                AppUtils.handleErrorCode(getSelf(), errorCode, message);
            }

            @Override
            public void onSuccess(String result) {
                // A parse failure is only logged, and the flow still goes on to mergeCardAndLogin
                // below.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (!jsonObject.isNull("hasTicket")) {
                        hasTicket = jsonObject.getBoolean("hasTicket");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mergeCardAndLogin();
            }
        });
    }

    private void applyNewCard() {
        // Registers a new card without any input from the page, then follows the same hasTicket
        // and merge steps as bindCard.
        CardApi.getInstance().selfRegisterMember(this, new SimpleApiCallback<String>() {
            @Override
            public void onError(int errorCode, String message) {
                AppUtils.handleErrorCode(getSelf(), errorCode, message);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (!jsonObject.isNull("hasTicket")) {
                        hasTicket = jsonObject.getBoolean("hasTicket");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mergeCardAndLogin();
            }
        });
    }

    private void startScanPermission() {
        ArrayList<String> permissions = new ArrayList<>();
        // Both the storage and camera groups are requested together for the scanner.
        Collections.addAll(permissions, Permission.Group.STORAGE);
        Collections.addAll(permissions, Permission.Group.CAMERA);
        // Only the granted case is handled, so the scanner opens only when the permissions are
        // granted.
        PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
                openScanner();
            }
        }, permissions.toArray(new String[permissions.size()]));
    }

    /**
     * The scanner reads its settings from the "zxingConfig" extra, with barcode decoding on, and
     * returns the scanned text as "codedContent", which onActivityResult reads.
     */
    private void openScanner() {
        Intent intent = new Intent(this, CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);
        config.setShake(true);
        config.setDecodeBarCode(true);
        config.setReactColor(R.color.csml_yellow1);
        config.setScanLineColor(R.color.csml_yellow1);
        config.setFrameLineColor(R.color.white);
        config.setFullScreenScan(false);
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, REQUEST_SCAN_CODE);
    }

    /**
     * Fetches the user's cards. When the error code calls for a merge, the cards are merged and
     * this method runs again. Any other error is reported but still posts LoginEvent and goes to
     * the success page, so binding counts as done even if the card list could not be loaded.
     */
    private void mergeCardAndLogin() {
        CardApi.getInstance().getMyCardV3(getSelf(), true, new SimpleApiCallback<List<CardInfoBean>>() {
            @Override
            public void onError(int errorCode, String message) {
                if (AppCommon.isCardMergeRequired(errorCode)) {
                    AppCommon.mergeCards(getSelf(), new SimpleApiCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            AppUtils.showToast(getSelf(), getResources().getString(R.string.merge_card_success));
                            // Retrying after a merge sends the card request again; each further
                            // merge-required error starts another merge.
                            mergeCardAndLogin();
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            AppUtils.handleErrorCode(getSelf(), errorCode, msg);
                        }
                    });
                } else {
                    AppUtils.handleErrorCode(getSelf(), errorCode, message);
                    EventBus.getDefault().post(new LoginEvent());
                    AppCommon.startSuccess(getSelf(), 2, null, hasTicket, true);
                }
            }

            @Override
            public void onSuccess(List<CardInfoBean> cardInfoBeans) {
                // The fetched card list is saved to preferences as JSON before LoginEvent is
                // posted.
                PreferenceHelper.getInstance(BindCardActivity.this).setCardInfo(new Gson().toJson(cardInfoBeans));
                EventBus.getDefault().post(new LoginEvent());
                AppCommon.startSuccess(getSelf(), 2, null, hasTicket, true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan from this page's scanner request is used.
        if (requestCode == REQUEST_SCAN_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                String cardNumber = data.getStringExtra("codedContent");
                LogUtils.debug(logTag, "扫描结果为：" + cardNumber);
                // The scan fills the input only if isValidNumber accepts it; any other content
                // shows an error toast and leaves the input unchanged.
                if (PriceFormatter.isValidNumber(cardNumber)) {
                    cardNumberInput.setText(cardNumber);
                } else {
                    AppUtils.showToast(this, "二维码信息错误");
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_card;
    }
}
