/*
 * Opens a shop found by a scanned code. An empty code only shows a toast. Otherwise StoreApi is
 * queried, a failure goes to AppUtils.handleErrorCode, and a successful JSON reply is parsed with
 * Gson into a ShopQRCodeBean and handed to AppCommon.openRecharge.
 */
package com.dorvizo.casamiel.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dorvizo.casamiel.main.modle.bean.home.ShopQRCodeBean;
import com.dorvizo.casamiel.utils.AppUtils;

import unnamed.SimpleApiCallback;
import unnamed.StoreApi;

/**
 * 根据二维码查询店铺的助手类
 */
public class ShopQrCodeHelper {

    private static String tag = "ShopQRCodeTool";

    public static void openShopByCode(Context context, String code, boolean fromClick) {
        if (TextUtils.isEmpty(code)) {
            AppUtils.showToast(context, "无效的码信息");
            return;
        }

        StoreApi.getInstance().queryShopByQrcode(context, code, fromClick, new SimpleApiCallback<String>() {
            @Override
            public void onError(int status, String errorMsg) {
                AppUtils.handleErrorCode(context, status, errorMsg);
            }

            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();
                // Fields absent from the JSON keep their Java defaults in the bean.
                ShopQRCodeBean bean = gson.fromJson(json, ShopQRCodeBean.class);
                AppCommon.openRecharge(context, bean);
            }
        });
    }

}
