/*
 * Reuses the payment page's intent handling but posts the raw response itself to EventBus, with no
 * type, and then closes.
 */
package com.dorvizo.casamiel.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信登录结果回调页面：与支付回调页同样处理 intent，把 SendAuth.Resp 交给登录页
 */
public class WXEntryActivity extends WXPayEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        EventBus.getDefault().post(resp);
        finish();
    }
}
