/*
 * Builds product, group-buy and share page addresses from an id or order code, and adapts HTML so
 * images fit the width of a WebView. The URL builders only format a fixed address with the value
 * and log the result. The other two methods resize images either before loading, by parsing the
 * HTML with Jsoup, or after loading, by running script in the page.
 */
package com.dorvizo.casamiel.utils;

import android.text.TextUtils;
import android.webkit.WebView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 类描述：HTML 文本转码工具类
 *
 */
public class HtmlUtils {
    private static String TAG = HtmlUtils.class.getSimpleName();

    /**
     * 获取加载图文地址
     *
     * @param productId 产品ID
     * @return 拼接好的图文地址
     */
    public static String getImageTextUrl(int productId) {
        // The id goes in through %s as plain decimal, and the token parameter is always left
        // empty.
        String imageTextUrl = String.format("%s?id=%s&token=", "https://api.shop.example/imageText.html", productId);
        LogUtils.debug(TAG, "imageTextUrl: "+imageTextUrl);
        return imageTextUrl;
    }

    /**
     * 获取加载图文地址
     *
     * @param productId 产品ID
     * @return 拼接好的图文地址
     */
    public static String getProductTextUrl(int productId) {
        String imageTextUrl = String.format("%s?id=%s", "https://api.shop.example/productText.html", productId);
        LogUtils.debug(TAG, "imageTextUrl: "+imageTextUrl);
        return imageTextUrl;
    }

    /**
     * 获取加载图文地址
     *
     * @param productId 团购产品SQL_ID
     * @return 拼接好的图文地址
     */
    public static String getGrouponImageTextUrl(int productId) {
        String imageTextUrl = String.format("%s?GROUPON_ID=%s", "https://api.shop.example/app/happytree/productText.html", productId);
        LogUtils.debug(TAG, "grouponImageTextUrl: " + imageTextUrl);
        return imageTextUrl;
    }

    /**
     * 获取团购分享地址
     *
     * @param orderCode 订单号
     * @return 拼接好的图文地址
     */
    public static String getGrouponShareUrl(String orderCode) {
        // orderCode is inserted as-is without URL encoding, so characters such as & or spaces end
        // up raw in the query.
        String imageTextUrl = String.format("%s?ORDER_CODE=%s", "https://api.shop.example/app/happytree/joinGroup.html", orderCode);
        LogUtils.debug(TAG, "grouponShareUrl: " + imageTextUrl);
        return imageTextUrl;
    }

    /**
     * 拼接HTML格式字符串
     *
     * @param html HTML文本
     * @return 处理后的HTML字符串
     */
    public static String wrapHtmlForDisplay(String html) {

        // Jsoup.parse always builds an html/head/body skeleton, even for empty input, so
        // head.get(0) is present.
        Document doc = Jsoup.parse(TextUtils.isEmpty(html)? "" : html);
        Elements head = doc.select("head");
        head.get(0).append("<style>*,body,html,div,p,img{board:0;margin:0;padding:0}</style>");
        Elements divs = doc.select("img");
        // Each img gets width 100% and height auto as attributes, replacing any size already set
        // on the tag.
        for (Element div : divs) {
            div.attr("width","100%").attr("height","auto");
        }
        return doc.toString();
    }

    /**
     * 强制WebView所有图片适应屏幕
     *
     * @param webView WebView控件
     */
    public static void fitImagesToWebView(WebView webView) {
        String javascript = "javascript:(function()"
                + "{" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++) " +
                " {var img = objs[i]; " +
                "      img.style.maxWidth = '100%'; img.style.width = '100%'; img.style.height = 'auto';  " +
                "}" +
                "})()";
        // Runs once against the current document, so it only resizes images already present; it
        // has to be called after the page has loaded.
        webView.loadUrl(javascript);
    }

}
