/*
 * Signs the user in either with a phone number plus SMS code or through WeChat authorization, and
 * requires the agreement checkbox before either login request is sent. Both paths store a login
 * token and member info through PreferenceHelper and then go through loadCardsAndFinish, which
 * fetches the card list, merging cards and retrying when the error code calls for it, before
 * posting LoginEvent and closing the screen. The WeChat path is asynchronous: WeChatLoginUtils
 * starts authorization, the result returns as a SendAuth.Resp on EventBus, and a user the server
 * reports as unregistered is sent to BindMobileActivity, whose result can close this screen.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.my.CardInfoBean;
import com.dorvizo.casamiel.main.modle.bean.my.WXLoginBean;
import com.dorvizo.casamiel.main.modle.event.LoginEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.home.activity.WebActivity;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.PreferenceHelper;
import com.dorvizo.casamiel.utils.SpanUtils;
import com.dorvizo.casamiel.utils.WeChatLoginUtils;
import com.dorvizo.casamiel.widget.CountDownTextView;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CardApi;
import unnamed.LoginApi;
import unnamed.SimpleApiCallback;

public class LoginActivity extends BaseActivity{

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

    private ImageButton backButton;
    private LinearLayout contentLayout;
    private EditText phoneEdit, codeEdit;
    private CountDownTextView codeCountdown;
    private CheckBox agreementCheckBox;
    private Button confirmButton, cancelButton;
    private LinearLayout loginLayout;
    private ImageView wxLoginButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        contentLayout = findViewById(R.id.ll_content);
        phoneEdit = findViewById(R.id.et_phone);
        codeEdit = findViewById(R.id.et_code);
        codeCountdown = findViewById(R.id.tv_code);
        confirmButton = findViewById(R.id.btn_confirm);
        cancelButton = findViewById(R.id.btn_cancel);
        agreementCheckBox = findViewById(R.id.mCheckBox);
        loginLayout = findViewById(R.id.ll_login);
        wxLoginButton = findViewById(R.id.iv_wxlogin);

        // Because the screen does not fit system windows and uses a transparent status bar, the
        // content is padded down by the status bar height and the back button gets the same top
        // margin, keeping its start margin as the left one and zeroing right and bottom.
        int statusHeight = ImmersionBar.getStatusBarHeight(getSelf());
        contentLayout.setPadding(0, statusHeight, 0, 0);
        ViewGroup.LayoutParams lp = backButton.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            int l = ((ViewGroup.MarginLayoutParams) lp).getMarginStart();
            ((ViewGroup.MarginLayoutParams) lp).setMargins(l, statusHeight, 0, 0);
        }
    }

    @Override
    protected void initData() {
        SpannableStringBuilder builder;
        String gotyet = "已阅读并同意";
        String userAgreement = "《甜心坊用户协议》";
        String privacyPolicy = "《隐私政策》";
        // Builds the agreement sentence from four segments: plain lead-in, tappable user
        // agreement, plain connector, tappable privacy policy; the colour, size and click settings
        // chained after each append belong to that segment.
        builder = new SpanUtils().append((CharSequence) gotyet)
                .setForegroundColor(getResources().getColor(R.color.black_444))
                .setFontSize(12, true)
                .append((CharSequence) userAgreement)
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        WebActivity.start(getSelf(), 2, -1);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Removes the default link underline so the links stand out only by
                        // colour.
                        ds.setUnderlineText(false);
                    }
                })
                .setForegroundColor(getResources().getColor(R.color.casamiel_blue))
                .setFontSize(12, true)
                .append((CharSequence) "和")
                .setForegroundColor(getResources().getColor(R.color.black_444))
                .setFontSize(12, true)
                .append((CharSequence) privacyPolicy)
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        WebActivity.start(getSelf(), 3, -1);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                })
                .setForegroundColor(getResources().getColor(R.color.casamiel_blue))
                .setFontSize(12, true)
                .create();
        // Without a movement method the ClickableSpans in the checkbox text do not respond to
        // taps.
        agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        agreementCheckBox.setText(builder);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        codeCountdown.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        wxLoginButton.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
            // Cancel and back both simply leave the screen.
            case R.id.btn_cancel:
                onBackPressed();
                break;
            case R.id.tv_code:
                sendSmsCode();
                break;
            case R.id.btn_confirm:
                submitLogin();
                break;
            case R.id.iv_wxlogin:
                // WeChat login checks the agreement before starting authorization, while phone
                // login checks it later in submitLogin.
                if(!agreementCheckBox.isChecked()){
                    AppUtils.showToast(getSelf(),"请阅读并同意《甜心坊用户协议》和《隐私政策》");
                    return;
                }
                WeChatLoginUtils.loginWithWeChat(this);
                break;
            default:
                break;
        }
    }

    private void sendSmsCode() {
        String phone = phoneEdit.getText().toString().trim();
        // The code is requested once the number passes checkPhoneNumber; the agreement is not
        // required at this step.
        if (AppUtils.checkPhoneNumber(this, phone)) {
            Map<String, Object> params = new HashMap<>();
            params.put("mobile", phone);
            LoginApi.getInstance().getSmsCode(this, params, new SimpleApiCallback<String>() {
                @Override
                public void onError(int code, String msg) {
                    AppUtils.handleErrorCode(LoginActivity.this, code, msg);
                }

                @Override
                public void onSuccess(String response) {
                    // The countdown starts only after a successful send, so a failed request does
                    // not start it.
                    codeCountdown.start();
                    AppUtils.showToast(LoginActivity.this , "验证码发送成功");
                }
            });
        }
    }

    private void submitLogin() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();

        // Checks run in the order phone, code, agreement, and the first one that fails returns
        // without sending anything.
        if (!AppUtils.checkPhoneNumber(getSelf(), phone)) return;
        if (!AppUtils.checkVerifyCode(getSelf(), code)) return;
        if (!agreementCheckBox.isChecked()) {
            AppUtils.showToast(getSelf(), "请阅读并同意《甜心坊用户协议》和《隐私政策》");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("yzm", code);
        // The response is handled by the loginCallback field below.
        LoginApi.getInstance().login(getSelf(), params, loginCallback);
    }

    private void loginWithWechatCode(String code) {
        // An empty code leaves nothing to exchange, so no request is sent.
        if (TextUtils.isEmpty(code)) {
            AppUtils.showToast(this, "微信登录授权失败");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("appId", "YOUR_WECHAT_APP_ID");
        LoginApi.getInstance().loginWechat(this, params, new SimpleApiCallback<WXLoginBean>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(LoginActivity.this, code, msg);
            }

            @Override
            public void onSuccess(WXLoginBean info) {
                if (info == null) return;
                // Registered WeChat users are logged in directly: the token and member objects are
                // serialized with Gson and stored before the card list is fetched.
                if (info.isIsReg()) {
                    PreferenceHelper.getInstance(LoginActivity.this)
                            .setLoginToken(new Gson().toJson(info.getUToken()));
                    PreferenceHelper.getInstance(LoginActivity.this)
                            .setMemberInfo(new Gson().toJson(info.getMemberInfo()));
                    loadCardsAndFinish();
                } else {
                    // Users the server reports as unregistered must bind a mobile number first.
                    goBindMobile(info);
                }
            }
        });
    }

    private void goBindMobile(WXLoginBean info) {
        if (info == null) return;
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", info);
        // Request code 10001, with the WeChat result passed under the key data; onActivityResult
        // closes this screen when binding reports success.
        ActivityUtils.startActivityForResultWithBundle(this, BindMobileActivity.class, 10001, bundle);
    }

    private void loadCardsAndFinish() {
        CardApi.getInstance().getMyCardV3(this, true, new SimpleApiCallback<List<CardInfoBean>>() {
            @Override
            public void onError(int code, String msg) {
                // When the error code calls for a card merge, the cards are merged and the fetch
                // is retried by calling this method again, so each successful merge is followed by
                // another fetch.
                if (AppCommon.isCardMergeRequired(code)) {
                    AppCommon.mergeCards(getSelf(), new SimpleApiCallback<String>() {
                        @Override
                        public void onError(int code, String msg) {
                            AppUtils.handleErrorCode(getSelf(), code, msg);
                        }
                        @Override
                        public void onSuccess(String response) {
                            AppUtils.showToast(getSelf(), getResources().getString(R.string.merge_card_success));
                            loadCardsAndFinish();
                        }
                    });
                } else {
                    // Any other card error still completes the login: LoginEvent is posted and the
                    // screen closes without card info being stored.
                    AppUtils.handleErrorCode(getSelf(), code, msg);
                    EventBus.getDefault().post(new LoginEvent());
                    onBackPressed();
                }
            }

            @Override
            public void onSuccess(List<CardInfoBean> response) {
                // The card list is stored as JSON before LoginEvent is posted and the screen
                // closes.
                PreferenceHelper.getInstance(getSelf()).setCardInfo(new Gson().toJson(response));
                EventBus.getDefault().post(new LoginEvent());
                onBackPressed();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWXLoginResultEvent(SendAuth.Resp event) {
        // Only authorization responses are handled; errCode 0 means the user granted access, and
        // any other value, such as a denial or cancel, shows the refusal toast.
        if (event.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (event.errCode != 0) {
                AppUtils.showToast(this, "您未同意微信授权登录");
            } else {
                loginWithWechatCode(event.code);
            }
        }
    }

    // Closes the login screen once the mobile number has been bound.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs result code 10001 and a true isBindMobile extra; any other result leaves the login
        // screen open.
        if (resultCode == 10001
                && data != null
                && data.hasExtra("isBindMobile")
                && data.getBooleanExtra("isBindMobile", false)) {
            onBackPressed();
        }
    }

    /**
     * Handles the phone login response sent from submitLogin. The body must hold a data object,
     * stored as the login token, and a member object, stored as member info; if either is missing
     * the JSONException is only printed and the user stays on this screen with no toast.
     */
    SimpleApiCallback<String> loginCallback = new SimpleApiCallback<String>() {
        @Override
        public void onError(int code, String msg) {
            AppUtils.handleErrorCode(LoginActivity.this, code, msg);
        }

        @Override
        public void onSuccess(String response) {
            try {
                JSONObject object = new JSONObject(response);
                PreferenceHelper.getInstance(LoginActivity.this).setLoginToken(object.getJSONObject("data").toString());
                PreferenceHelper.getInstance(LoginActivity.this).setMemberInfo(object.getJSONObject("member").toString());
                loadCardsAndFinish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

}
