/*
 * Maps a courier code to its Chinese display name.
 */
package com.dorvizo.casamiel.utils;

import android.text.TextUtils;

/**
 * 类描述：物流公司名称处理
 *
 */
public class ExpressCompanyUtils {

    public static String getExpressCompanyName(String expressCompanyEn){
        // Null is turned into an empty string here, which also keeps the string switch below from
        // throwing on null.
        if (TextUtils.isEmpty(expressCompanyEn)) return "";

        // Matching is exact and case-sensitive. Any code not listed, such as "SHUNFENG", falls
        // through the switch and is returned unchanged, so callers get either the display name or
        // the raw code.
        switch (expressCompanyEn) {
            case "ems":
                expressCompanyEn = "邮政";
                break;
            case "shunfeng":
                expressCompanyEn = "顺丰";
                break;
            case "shentong":
                expressCompanyEn = "申通";
                break;
            case "yuantong":
                expressCompanyEn = "圆通";
                break;
            case "zhongtong":
                expressCompanyEn = "中通";
                break;
            case "huitongkuaidi":
                expressCompanyEn = "百世汇通";
                break;
            case "yunda":
                expressCompanyEn = "韵达";
                break;
            case "tiantian":
                expressCompanyEn = "天天";
                break;
            case "zhaijisong":
                expressCompanyEn = "宅急送";
                break;
            case "debangwuliu":
                expressCompanyEn = "德邦";
                break;
        }
        return expressCompanyEn;
    }

}
