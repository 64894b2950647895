/*
 * Receives the result intent that WeChat sends back and passes it to IWXAPI.handleIntent, which
 * calls onResp. onResp posts a WXPayEvent carrying the static type c and the response to EventBus,
 * then closes the page. Because c is static and read only when the result arrives, the value set
 * last decides how the response is labelled.
 */
package com.dorvizo.casamiel.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.IntDef;

import com.dorvizo.casamiel.main.modle.event.WXPayEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 微信支付结果回调页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    // 1 订单支付 2 会员卡充值
    @IntDef({1, 2})
    @Retention(RetentionPolicy.SOURCE)
    public @interface WXType {
    }

    /**
     * Shared by every instance; 1 and 2 are the only values WXType allows.
     */
    @WXType
    public static int c = 1;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        EventBus.getDefault().post(new WXPayEvent(c, resp));
        finish();
    }
}
