/*
 * Starts Alipay and WeChat payments. payAlipay runs the blocking PayTask.payV2 call on a new
 * thread and posts its result map to the caller's Handler. payWeChat records the payment type in
 * WXPayEntryActivity.c, then either shows a notice dialog or builds a PayReq from the server's
 * JSON and hands it to the WeChat API. Neither method returns a payment outcome.
 */
package com.dorvizo.casamiel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.dorvizo.casamiel.iphoneDialog.IphoneDialogBuilder;
import com.dorvizo.casamiel.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONObject;

/**
 * 微信支付宝支付帮助类
 */
public class PaymentHelper {

    /**
     * Handler code should match msg.what against this value; msg.obj then holds the Map returned
     * by payV2.
     */
    public static final int PAY_RESULT_WHAT = 12;

    public static final String TAG = "PaymentUtil";

    private PaymentHelper(){

    }

    /**
     * Returns a new instance on each call; the object holds no fields.
     */
    public static PaymentHelper getInstance(){
        return new PaymentHelper();
    }

    /**
     * 支付宝支付
     */
    public void payAlipay(final Activity activity, final String orderInfo , final Handler handler){
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                doAlipayPay(orderInfo, activity, handler);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static void doAlipayPay(String orderInfo, Activity activity, Handler handler) {
        LogUtils.debug(TAG, orderInfo);

        PayTask alipay = new PayTask(activity);
        // payV2 blocks until the payment flow ends, which is why this runs on payThread and not on
        // the caller's thread.
        Map<String, String> result = alipay.payV2(orderInfo, true);

        Message msg = new Message();
        msg.what = PAY_RESULT_WHAT;
        msg.obj = result;
        // The Handler delivers the message on its own looper's thread, so results can update the
        // UI only if that looper is the main one.
        handler.sendMessage(msg);
    }

    /**
     * 微信支付
     */
    public void payWeChat(Context context, @WXPayEntryActivity.WXType int wxType, JSONObject wxGate) throws Exception{
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        // Stored before the install check, so the type is recorded even when no request is sent.
        WXPayEntryActivity.c = wxType;
        LogUtils.debug(TAG, wxGate.toString());
        // A request goes out only when WeChat is installed and reports an API level of at least
        // 570425345; otherwise the user gets a dialog and the method returns normally.
        if(!msgApi.isWXAppInstalled() || msgApi.getWXAppSupportAPI() < 570425345) {
            new IphoneDialogBuilder(context)
                    .setTitleText("提示")
                    .setMessageText("您未安装微信或者该版本微信暂不支持微信支付!")
                    .setPositiveButtonText("我知道了", PaymentHelper::dismissDialog)
                    .show();

        } else {
            PayReq request = new PayReq();

            // Each getString throws JSONException when its key is missing, which leaves payWeChat
            // through its throws clause before sendReq, so a partial request is never sent.
            request.appId = wxGate.getString("appid");

            request.partnerId = wxGate.getString("partnerid");

            request.nonceStr = wxGate.getString("noncestr");

            request.timeStamp = wxGate.getString("timestamp");

            request.sign = wxGate.getString("sign");

            request.prepayId = wxGate.getString("prepayid");

            request.packageValue = wxGate.getString("package");

            msgApi.sendReq(request);
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
