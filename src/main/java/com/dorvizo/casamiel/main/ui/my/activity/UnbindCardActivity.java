/*
 * Lets the signed-in member remove their membership card after SMS verification. The mobile number
 * comes from the stored member info and is shown masked. That same number is used to request a
 * verification code. After the member confirms in a dialog, the stored card number and the typed
 * code go to registerUnicMember. On success the card list is fetched again, with a card merge run
 * first when the server's error calls for one. The fresh list is saved to preferences as JSON, a
 * LoginEvent is posted on EventBus, and the screen closes.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.iphoneDialog.IphoneDialogBuilder;
import com.dorvizo.casamiel.main.modle.bean.my.CardInfoBean;
import com.dorvizo.casamiel.main.modle.bean.my.MemberInfoBean;
import com.dorvizo.casamiel.main.modle.event.LoginEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.utils.PreferenceHelper;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.widget.CountDownTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import unnamed.CardApi;
import unnamed.LoginApi;
import unnamed.SimpleApiCallback;

/**
 * 解绑会员卡
 */
public class UnbindCardActivity extends BaseActivity {

    private ImageButton backButton;
    private EditText codeEditText;
    private CountDownTextView codeButton;
    private TextView phoneText;
    private Button confirmButton;

    /**
     * Stays empty when there is no stored member info or it has no mobile; sendVerifyCode then
     * leaves checkPhoneNumber to decide whether a request is made.
     */
    String mobile = "";

    @Override
    protected int getLayoutId() {return R.layout.activity_unbind_card;}
    
    @Override
    protected void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        codeEditText = (EditText) findViewById(R.id.et_code);
        codeButton = (CountDownTextView) findViewById(R.id.tv_code);
        phoneText = (TextView) findViewById(R.id.tv_send_phone);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    protected void initData() {
        MemberInfoBean info = AppCommon.getMemberInfo(this);
        if (info != null && !TextUtils.isEmpty(info.getMobile())) mobile = info.getMobile();
        String phone = mobile;
        // Only numbers longer than six characters are masked, keeping the first three and last
        // four, e.g. "12345678901" becomes "123****8901"; shorter values are shown as they are.
        if (!TextUtils.isEmpty(mobile) && mobile.length() > 6) {
            phone = mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
        }
        phoneText.setText(String.format("验证码发送至手机号%s", phone));
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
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
                showUnbindDialog();
                break;
        }
    }

    private void sendVerifyCode() {
        // When the number check fails, no SMS request is sent.
        if (!AppUtils.checkPhoneNumber(this, mobile)) return;
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        LoginApi.getInstance().getSmsCode(this, params, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(), code, msg);
            }

            @Override
            public void onSuccess(String s) {
                // The countdown starts only after the server reports success, so a failed request
                // does not start it.
                codeButton.start();
                AppUtils.showToast(getSelf(), "验证码发送成功");
            }
        });
    }

    private void showUnbindDialog() {
        new IphoneDialogBuilder(this)
                .setTitleText(getResources().getString(R.string.tips))
                .setMessageText("您确定要解绑会员卡吗？")
                .setPositiveButtonText("确定", this::onUnbindDialogOk)
                .setNegativeButtonText("取消", UnbindCardActivity::dismissDialog)
                .getDialog()
                .show();
    }

    private void onUnbindDialogOk(DialogInterface dialog, int which) {
        // The dialog is closed before unbindCard runs, so any message that validation or the
        // request produces appears with the dialog gone.
        dialog.dismiss();
        unbindCard();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    private void unbindCard() {
        String code = codeEditText.getText().toString().trim();
        // The typed code is checked only after the member confirms, not before the dialog opens; a
        // rejected code stops here and nothing is sent.
        if (!AppUtils.checkVerifyCode(this, code)) return;
        CardInfoBean info = AppCommon.getVipCard(this);
        // Without a stored card there is no card number to send, so the method returns without any
        // request.
        if (info == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("cardno", info.getCardno());
        params.put("yzm", code);
        // The request carries the stored card number under "cardno" and the trimmed code under
        // "yzm".
        CardApi.getInstance().registerUnicMember(this, params, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(), code, msg);
            }

            @Override
            public void onSuccess(String s) {
                // A successful unbind does not close the screen directly; the card list is
                // reloaded first so the cached cards match the server.
                loadCardList();
            }
        });
    }


    private void loadCardList() {
        CardApi.getInstance().getMyCardV3(getSelf(), true, new SimpleApiCallback<List<CardInfoBean>>() {
            @Override
            public void onError(int code, String msg) {
                // Error codes that AppCommon marks as needing a merge start a merge, and after a
                // successful merge this method calls itself again. The number of such rounds has
                // no limit here.
                if (AppCommon.isCardMergeRequired(code)) {
                    AppCommon.mergeCards(getSelf(), new SimpleApiCallback<String>() {
                        @Override
                        public void onError(int code, String msg) {
                            AppUtils.handleErrorCode(getSelf(), code, msg);
                        }

                        @Override
                        public void onSuccess(String s) {
                            AppUtils.showToast(getSelf(), getResources().getString(R.string.merge_card_success));
                            loadCardList();
                        }
                    });
                } else {
                    AppUtils.handleErrorCode(getSelf(), code, msg);
                }
            }

            @Override
            public void onSuccess(List<CardInfoBean> cardInfoBeans) {
                // The cached card list is replaced with the JSON of the list the server just
                // returned.
                PreferenceHelper.getInstance(getSelf()).setCardInfo(new Gson().toJson(cardInfoBeans));
                EventBus.getDefault().post(new LoginEvent());
                // The screen is left only after the cache write and the event, so anything
                // handling LoginEvent already sees the new card list.
                onBackPressed();
            }
        });
    }

}
