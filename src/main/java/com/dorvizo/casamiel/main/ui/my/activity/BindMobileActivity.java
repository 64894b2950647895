/*
 * Finishes a WeChat-style third-party sign-in by binding a phone number to the account passed in
 * the launch extras. The user requests an SMS code for the typed number and then submits number,
 * code and the account id. A successful response stores the login token and member info, then
 * loads the member's cards, merging them first when the server requires it. Every exit goes
 * through onBackPressed, which reports whether binding succeeded back to the caller with
 * RESULT_CODE_BIND.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.my.CardInfoBean;
import com.dorvizo.casamiel.main.modle.bean.my.WXLoginBean;
import com.dorvizo.casamiel.main.modle.event.LoginEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.utils.PreferenceHelper;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.widget.CountDownTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SimpleApiCallback;
import unnamed.CardApi;
import unnamed.LoginApi;

/**
 * 微信登录绑定手机号
 */
public class BindMobileActivity extends BaseActivity {

    /**
     * Always set as the result code, whether binding succeeded or not; the "isBindMobile" extra
     * tells the two apart.
     */
    public static final int RESULT_CODE_BIND = 10001;

    private ImageButton backButton;
    private EditText mobileEdit;
    private EditText codeEdit;
    private CountDownTextView codeCountDown;
    private Button confirmButton;

    /**
     * Stays null if the launch extras lack "data", and bindMobile then refuses to send and closes
     * the screen.
     */
    private WXLoginBean wxLoginInfo;
    /**
     * Becomes true only when the bind response carries a non-null "data" object, and becomes false
     * again if parsing the response throws.
     */
    private boolean isBound = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_mobile;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        mobileEdit = findViewById(R.id.et_mobile);
        codeEdit = findViewById(R.id.et_code);
        codeCountDown = findViewById(R.id.tv_code);
        confirmButton = findViewById(R.id.btn_confirm);
    }

    @Override
    protected void initData() {
        // With no extras the account info stays null, and the problem only surfaces when the user
        // taps confirm.
        Bundle bundle = getIntent().getExtras();
        if (null == bundle) {
            return;
        }

        if (bundle.containsKey("data")) {
            wxLoginInfo = (WXLoginBean) bundle.getSerializable("data");
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        codeCountDown.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.tv_code:
                sendVerifyCode();
                break;
            case R.id.btn_confirm:
                bindMobile();
                break;
            default:
                break;
        }
    }

    private void sendVerifyCode() {
        // Unlike confirm, sending a code only needs a valid typed number, not the account info.
        String mobile = mobileEdit.getText().toString().trim();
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
                codeCountDown.start();
                AppUtils.showToast(getSelf(), "验证码发送成功");
            }
        });
    }

    private void bindMobile() {
        // The toast asks the user to sign in with the third party again, since the account id this
        // request needs is missing.
        if (null == wxLoginInfo) {
            AppUtils.showToast(getSelf(), "请重新使用第三方登录");
            onBackPressed();
            return;
        }

        String mobile = mobileEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();

        if (!AppUtils.checkPhoneNumber(getSelf(), mobile)) {
            return;
        }
        if (!AppUtils.checkVerifyCode(getSelf(), code)) {
            return;
        }

        // "id" is the third-party account id, and "yzm" is the SMS verification code.
        Map<String, Object> params = new HashMap<>();
        params.put("id", wxLoginInfo.getId());
        params.put("mobile", mobile);
        params.put("yzm", code);
        LoginApi.getInstance().bindMobileWechat(getSelf(), params, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String message) {
                AppUtils.handleErrorCode(getSelf(), code, message);
            }

            @Override
            public void onSuccess(String data) {
                try {
                    // A response with neither "data" nor "member" still goes on to the card check,
                    // but isBound stays false.
                    JSONObject jsonObject = new JSONObject(data);
                    if (!jsonObject.isNull("data")) {
                        isBound = true;

                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // The whole "data" object is stored as the login token string, so later
                        // requests use the new session.
                        PreferenceHelper.getInstance(getSelf()).setLoginToken(dataObject.toString());
                    }
                    if (!jsonObject.isNull("member")) {
                        JSONObject userObject = jsonObject.getJSONObject("member");
                        PreferenceHelper.getInstance(getSelf()).setMemberInfo(userObject.toString());
                    }

                    // Runs only after token and member info are saved; on a JSONException it is
                    // skipped and the screen stays open.
                    checkAndMergeCards();
                } catch (JSONException e) {
                    e.printStackTrace();
                    isBound = false;
                }
            }
        });
    }

    /**
     * 绑定成功后，检查是否存在可合并的卡，同步我的卡列表
     */
    private void checkAndMergeCards() {
        // Each successful merge calls this method again, so it repeats until the card list loads
        // or the server returns an error that needs no merge.
        CardApi.getInstance().getMyCardV3(getSelf(), true, new SimpleApiCallback<List<CardInfoBean>>() {
            @Override
            public void onError(int code, String message) {
                // A merge-required code triggers AppCommon.mergeCards; if the merge itself fails,
                // only the error is shown and the screen stays open.
                if (AppCommon.isCardMergeRequired(code)) {
                    AppCommon.mergeCards(getSelf(), new SimpleApiCallback<String>() {
                        @Override
                        public void onError(int code, String message) {
                            AppUtils.handleErrorCode(getSelf(), code, message);
                        }

                        @Override
                        public void onSuccess(String data) {
                            AppUtils.showToast(getSelf(), getResources().getString(R.string.merge_card_success));
                            checkAndMergeCards();
                        }
                    });
                } else {
                    // The member is still signed in at this point, so other screens get LoginEvent
                    // and this screen closes even though the cards did not load.
                    AppUtils.handleErrorCode(getSelf(), code, message);
                    EventBus.getDefault().post(new LoginEvent());
                    onBackPressed();
                }
            }
            @Override
            public void onSuccess(List<CardInfoBean> data) {
                // Caches the card list as JSON before posting LoginEvent, so listeners can read
                // the fresh cards.
                PreferenceHelper.getInstance(getSelf()).setCardInfo(new Gson().toJson(data));
                EventBus.getDefault().post(new LoginEvent());
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Every path that leaves the screen, including the back key, reports isBound to the caller
        // before finishing.
        Intent intent = new Intent();
        intent.putExtra("isBindMobile", isBound);
        setResult(RESULT_CODE_BIND, intent);

        super.onBackPressed();
    }
}
