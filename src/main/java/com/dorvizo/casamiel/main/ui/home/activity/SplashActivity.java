/*
 * Shows the splash screen for a delay, then on first launch asks the user to accept the service
 * agreement and privacy policy; later launches go straight to loadAppConfig. Accepting continues
 * into loadAppConfig, and declining exits the app through ActivityStack. loadAppConfig starts an
 * open-token request, and at its start it either refreshes a logged-in user's token and member
 * info or moves directly on. Both paths end in navigateToMain, which replaces this screen with
 * MainActivity.
 */
package com.dorvizo.casamiel.main.ui.home.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.iphoneDialog.IphoneAlertDialog;
import com.dorvizo.casamiel.iphoneDialog.IphoneDialogBuilder;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.PreferenceHelper;
import com.dorvizo.casamiel.utils.SpanUtils;
import com.zhouyou.http.exception.ApiException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LoginApi;
import unnamed.OpenApi;
import unnamed.SimpleApiCallback;
import unnamed.StringCallback;

/**
 * 启动闪现页
 */
public class SplashActivity extends BaseActivity {
    /**
     * Delay in milliseconds before checkFirstLaunch runs.
     */
    private final int splashDelayMillis = 1000;
    private IphoneAlertDialog agreementDialog; // 政策协议声明弹窗
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }
    
    @Override
    protected void initView() {

    }
    
    @Override
    protected void initData() {

    }
    
    @Override
    protected void initListener() {

    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkFirstLaunch();
            }
        }, splashDelayMillis);
    }

    private void checkFirstLaunch() {
        if (PreferenceHelper.getInstance(getSelf()).isFirstLaunch())
            showAgreementDialog();
        else
            loadAppConfig();
    }
    
    private void showAgreementDialog() {
        // Built once and reused. The null check stops a second dialog from being created, and the
        // isShowing check below stops the same one from being shown twice.
        if (agreementDialog == null) {
            // The message is five pieces in order: policy_start, a clickable service_agreement
            // link, the word 和, a clickable privacy_policy link, then policy_end. Each piece is
            // size 14, and only the two links use the blue color.
            SpannableStringBuilder agreementMessage = new SpanUtils()
                    .append(getResources().getString(R.string.policy_start))
                    .setForegroundColor(getResources().getColor(R.color.black_444))
                    .setFontSize(14, true)
                    .append(getResources().getString(R.string.service_agreement))
                    .setClickSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Removes the underline ClickableSpan draws by default, so only the
                            // color marks the link.
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(@NonNull View widget) {
                            // Opens WebActivity with first argument 2; the privacy link below
                            // passes 3.
                            WebActivity.start(getSelf(), 2, -1);
                        }
                    })
                    .setForegroundColor(getResources().getColor(R.color.casamiel_blue))
                    .setFontSize(14, true)
                    .append("和")
                    .setForegroundColor(getResources().getColor(R.color.black_444))
                    .setFontSize(14, true)
                    .append(getResources().getString(R.string.privacy_policy))
                    .setClickSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(@NonNull View widget) {
                            WebActivity.start(getSelf(), 3, -1);
                        }
                    })
                    .setForegroundColor(getResources().getColor(R.color.casamiel_blue))
                    .setFontSize(14, true)
                    .append(getResources().getString(R.string.policy_end))
                    .setForegroundColor(getResources().getColor(R.color.black_444))
                    .setFontSize(14, true)
                    .create();
            
            agreementDialog = new IphoneDialogBuilder(getSelf())
                    .setTitleText(getResources().getString(R.string.service_agreement_and_privacy_policy))
                    .setMessageText(agreementMessage)
                    .setMessageGravity(Gravity.START)
                    .setPositiveButtonText("同意", (dialog, which) -> onAgreeClick(dialog, which))
                    .setNegativeButtonText("暂不使用", (dialog, which) -> onDisagreeClick(dialog, which))
                    .getDialog();
            // With neither back press nor an outside touch able to cancel it, only the two buttons
            // close the dialog.
            agreementDialog.setCancelable(false);
            agreementDialog.setCanceledOnTouchOutside(false);
        }
        
        if (!agreementDialog.isShowing())
            agreementDialog.show();
    }
    
    private void onAgreeClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Agreeing stores nothing by itself; the first-launch flag changes only later in
        // navigateToMain.
        loadAppConfig();
    }
    
    private void onDisagreeClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Declining exits through ActivityStack instead of only finishing this screen.
        com.dorvizo.casamiel.utils.ActivityStack.getInstance().exit((Context) getSelf());
    }

    private void loadAppConfig() {
        // The next step is chosen in onStart, when the token request begins. It therefore does not
        // wait for, or depend on, onSuccess or onError, which are both empty.
        OpenApi.getInstance().getOpenToken(false, new StringCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                if (AppCommon.isLoggedIn(SplashActivity.this))
                    fetchUserInfo();
                else {
                    navigateToMain();
                }
            }

            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onError(ApiException e) {

            }
        });
    }

    private void fetchUserInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("registration_Id", "");
        LoginApi.getInstance().refreshUserToken(this, params, new SimpleApiCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    // The response's data object is saved as the login token and its member object
                    // as member info. A missing key throws JSONException, which is only printed;
                    // values not yet written keep their old contents.
                    PreferenceHelper.getInstance(SplashActivity.this).setLoginToken(json.getJSONObject("data").toString());
                    PreferenceHelper.getInstance(SplashActivity.this).setMemberInfo(json.getJSONObject("member").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String error) {
                AppUtils.showToast(SplashActivity.this, error);
                // On failure the message is shown and the cached user is cleared.
                AppCommon.clearUserCache(SplashActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Navigation is placed in onFinish rather than in onSuccess or onError.
                navigateToMain();
            }
        });
    }

    private void navigateToMain() {
        // The flag is cleared here rather than when the user agrees, so it only turns false once
        // MainActivity is reached. Quitting earlier brings the agreement back on the next launch.
        PreferenceHelper.getInstance(getSelf()).setFirstLaunch(false);
        ActivityUtils.startActivityAndFinish(getSelf(), MainActivity.class, true);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Both bars are made transparent and then hidden so the splash fills the screen; getTag
        // and addTag both use logTag.
        ImmersionBar.with(this)
                .getTag(logTag)
                .transparentBar()
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .addTag(logTag)
                .init();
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
    protected int getNavigationBarColor() {
        return R.color.transparent;
    }

    @Override
    protected void onSingleClick(View view) {

    }
}
