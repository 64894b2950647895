/*
 * Screen that shows a web page in a WebView chosen by an integer type passed in the start bundle.
 * The static start methods pack type, id and title into a Bundle; initData reads them back, maps
 * types 2, 3 and 4 to fixed agreement, privacy and merge pages with fixed titles, and builds an
 * image-text URL from the id for any other type. Back navigation first walks the WebView history
 * before closing the screen, and onDestroy releases the WebView.
 */
package com.dorvizo.casamiel.main.ui.home.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.WebViewUtils;

import unnamed.ApiUrls;

/**
 * 网页：服务协议(2)、隐私政策(3)、合并说明(4)，其他类型按 id 打开图文页（Banner）
 */
public class WebActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView titleText;
    private WebView webView;

    /**
     * Passes a null title, so the screen shows the fixed title for types 2 to 4 and an empty title
     * for any other type.
     */
    public static void start(Context context, int type, int id) {
        start(context, type, id, null);
    }

    public static void start(Context context, int type, int id, String title) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("id", id);
        bundle.putString("title", title);
        ActivityUtils.startActivityWithBundle(context, WebActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        titleText = findViewById(R.id.tv_title);
        webView = findViewById(R.id.mWebView);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // A missing bundle or key gives -1 for type and id, which falls to the default branch and
        // requests the image-text page with id=-1.
        int type = bundle == null ? -1 : bundle.getInt("type", -1);
        int id = bundle == null ? -1 : bundle.getInt("id", -1);
        String title = bundle == null ? null : bundle.getString("title");
        String url;
        switch (type) {
            case 2:
                url = ApiUrls.serviceAgreementUrl;
                title = "服务协议";
                break;
            case 3:
                url = ApiUrls.privacyPolicyUrl;
                title = "隐私政策";
                break;
            case 4:
                url = ApiUrls.cardMergeHtmlUrl;
                title = "详细说明";
                break;
            default:
                // For example id 12 yields the image-text URL followed by ?id=12; the title from
                // the bundle is kept here, unlike in the fixed cases.
                url = String.format("%s?id=%s", ApiUrls.imageTextHtmlUrl, id);
                break;
        }
        // A null or empty title is shown as an empty string.
        titleText.setText(TextUtils.isEmpty(title) ? "" : title);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(WebViewUtils.getUserAgent(this, "CasaMiel"));
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View view) {
        if (view.getId() == R.id.ib_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Each back press, including one from ib_back through onSingleClick, pops one WebView
        // history page; the activity finishes only when no history remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the superclass teardown, so it must not be touched after
        // this point.
        webView.destroy();
        super.onDestroy();
    }
}
