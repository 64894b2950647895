/*
 * A plain WebView subclass that only supplies the constructor used when inflating from XML.
 */
package com.dorvizo.casamiel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 商品详情页的WebView
 */
public class MyWebView extends WebView {

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
