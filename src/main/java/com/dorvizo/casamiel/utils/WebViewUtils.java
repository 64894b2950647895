/*
 * Builds a user agent from the system WebView default, followed by a space and the given app name.
 */
package com.dorvizo.casamiel.utils;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * 类描述：WebView 工具
 */
public class WebViewUtils {

    /**
     * 系统默认 UserAgent 后追加应用标识
     */
    public static String getUserAgent(Context context, String appName) {
        String ua;
        try {
            ua = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            // If the WebView default cannot be read, the JVM http.agent property is used, or an
            // empty string if that is missing.
            ua = System.getProperty("http.agent", "");
        }
        return ua + " " + appName;
    }
}
