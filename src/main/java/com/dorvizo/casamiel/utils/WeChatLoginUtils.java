/*
 * Starts a WeChat authorization request for sign-in. When the client is missing or too old, it
 * shows a dialog asking the user to install or update WeChat instead.
 */
package com.dorvizo.casamiel.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.dorvizo.casamiel.iphoneDialog.IphoneDialogBuilder;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 类描述：微信登录帮助类
 *
 */
public class WeChatLoginUtils {

    public static void loginWithWeChat(Context mContext){
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        // 需要已安装且支持版本足够的微信客户端
        if (api.isWXAppInstalled() && api.getWXAppSupportAPI() >= 570425345){
            // scope requests user info, and state is returned unchanged with the authorization
            // response.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "casamiel_login";
            api.sendReq(req);
        } else if (ContextAliveUtils.isAlive(mContext)) {
            new IphoneDialogBuilder(mContext)
                    .setTitleText("提示")
                    .setMessageText("请先安装或者更新您的微信应用!")
                    .setPositiveButtonText("我知道了", (dialog, which) -> dismissDialog(dialog, which))
                    .show();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
