/*
 * Lets the user forward a gift coupon to someone else with a personal message and then share it.
 * The coupon id arrives as the "mcid" extra set by start. Tapping the share icon asks for
 * confirmation; submitForward then posts the id and message through CouponApi and turns the
 * returned forward code into a ShareInfo for SocialHelper. The activity is also the share
 * ActionListener: success shows a toast and closes the screen, failure shows the error text.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.iphoneDialog.IphoneDialogBuilder;
import com.dorvizo.casamiel.main.modle.bean.my.GiftCouponForwardBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.socialHelper.SocialHelper;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.SocialUtil;
import com.dorvizo.casamiel.widget.EditTextWithScrollView;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActionListener;
import unnamed.CouponApi;
import unnamed.ShareInfo;
import unnamed.ShareInfoFactory;
import unnamed.SimpleApiCallback;

public class GiftingCouponOtherActivity extends BaseActivity implements ActionListener {
    private ImageButton backButton;
    private EditTextWithScrollView contentEdit;
    private ImageView shareWxView;
    private SocialHelper socialHelper;
    /**
     * Stays 0 when the extra is missing, and is sent unchanged as "mcid" in the forward request.
     */
    private int couponId = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_giftting_coupon_other;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        contentEdit = findViewById(R.id.et_content);
        shareWxView = findViewById(R.id.iv_share_wx);
    }

    @Override
    protected void initData() {
        // The helper comes from the shared SocialUtil instance rather than being created here.
        socialHelper = SocialUtil.INSTANCE.socialHelper;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("mcid")) {
                // Read only when the key is present; an absent bundle or key leaves couponId at 0.
                couponId = bundle.getInt("mcid", 0);
            }
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        shareWxView.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.iv_share_wx:
                showShareConfirm();
                break;
        }
    }

    /**
     * show share confirm dialog
     */
    private void showShareConfirm() {
        new IphoneDialogBuilder(getSelf())
                .setTitleText(getResources().getString(R.string.tips))
                .setMessageText("您确定要分享此礼品券吗？")
                .setPositiveButtonText("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The forward request is sent only after the user confirms; the negative
                        // button just closes the dialog.
                        submitForward();
                    }
                })
                .setNegativeButtonText("再想想看", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .getDialog()
                .show();
    }

    /**
     * submit forward
     */
    private void submitForward() {
        // A blank or whitespace-only message is replaced with the wish hint string, so the
        // "message" parameter is never empty.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            content = getString(R.string.hint_text_giftting_wish);
        }
        Map<String, Object> param = new HashMap<>();
        param.put("mcid", couponId);
        param.put("message", content);
        CouponApi.getInstance().forwardCoupon(getSelf(), param, new SimpleApiCallback<GiftCouponForwardBean>() {

            @Override
            public void onError(int code, String message) {
                AppUtils.handleErrorCode(getSelf(), code, message);
            }

            @Override
            public void onSuccess(GiftCouponForwardBean data) {
                // The response may be null; showShare checks for that and shows a toast instead of
                // sharing.
                showShare(data);
            }
        });
    }

    /**
     * show share
     */
    private void showShare(GiftCouponForwardBean shareBean) {
        if (shareBean == null) {
            AppUtils.showToast(getSelf(), "获取分享信息失败");
            return;
        }
        ShareInfo shareInfo = buildShareInfo(2, shareBean);
        // Also stops when buildShareInfo returns null, which it does whenever it is given no bean.
        if (shareInfo == null) {
            AppUtils.showToast(getSelf(), "创建分享信息失败");
            return;
        }
        // Passing this as the listener routes the share result to onShareSuccess or onShareError
        // below.
        socialHelper.share(getSelf(), shareInfo, this);
    }

    private ShareInfo buildShareInfo(int type, GiftCouponForwardBean shareBean) {
        ShareInfo info = null;
        if (shareBean != null) {
            // Both the web address and the in-app page path embed the forward code from the
            // response; a code of ABC gives a path ending in forwardCode=ABC.
            String webPath = "https://api.bakery.example/h5/gift/?FORWARD_CODE=" + shareBean.getForwardCode();
            String path = String.format("/pages/receiveVoucher/receiveVoucher?forwardCode=%s", shareBean.getForwardCode());
            // The title is the product name, and the description is the server's message, falling
            // back to the wish hint when that message is empty.
            info = ShareInfoFactory.create(type
                    , webPath
                    , 0
                    , "YOUR_MINI_PROGRAM_ID"
                    , path
                    , shareBean.getProductname()
                    , TextUtils.isEmpty(shareBean.getMessage()) ? getResources().getString(R.string.hint_text_giftting_wish) : shareBean.getMessage()
                    , R.mipmap.ic_launcher
            );
        }
        return info;
    }

    public static void start(Context context, int mcid) {
        Bundle bundle = new Bundle();
        bundle.putInt("mcid", mcid);
        ActivityUtils.startActivityWithBundle(context, GiftingCouponOtherActivity.class, bundle);
    }

    @Override
    public void onShareSuccess(int type) {
        AppUtils.showToast(getSelf(), "分享成功");
        // After a successful share the screen closes.
        onBackPressed();
    }

    @Override
    public void onShareError(String error) {
        AppUtils.showToast(getSelf(), error);
    }

}
