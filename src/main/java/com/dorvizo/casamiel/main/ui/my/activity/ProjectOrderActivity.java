/*
 * Hosts a bridge web view that loads a URL passed in the start extras, shows load progress, and
 * exposes three handlers to page scripts: reading the stored login token, saving one, and going
 * back. A token read is answered only while the page shown has the same scheme, host and port as
 * the start URL. onDestroy clears the view's cache and destroys it.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.dorvizo.casamiel.utils.PreferenceHelper;
import com.dorvizo.casamiel.utils.WebViewUtils;

/**
 * 定制订单页
 */
public class ProjectOrderActivity extends BaseActivity {
    /**
     * start writes the URL under this key and initData reads it back.
     */
    public static final String EXTRA_URL = "url";

    private BridgeWebView webView;
    private ProgressBar progressBar;

    /**
     * Stays "" when the extra is missing, and is then loaded as is.
     */
    private String url = "";

    public static void start(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(ProjectOrderActivity.EXTRA_URL, url);
        ActivityUtils.startActivityWithBundle(context, ProjectOrderActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_project_order;
    }

    @Override
    protected void initView() {
        webView = findViewById(R.id.mWebView);
        progressBar = findViewById(R.id.mProgressBar);
    }

    @Override
    protected void initData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(EXTRA_URL)) {
                url = bundle.getString(EXTRA_URL, "");
            }
        }

        initWebView();
    }

    private void initWebView() {
        String userAgent = WebViewUtils.getUserAgent(getSelf(), "CasaMiel");
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(userAgent);
        settings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, HTTP content is not loaded into HTTPS pages.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        settings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, int progress) {
                LogUtils.debug(logTag, "progress: " + progress);
                // Exactly 100 hides the bar; any other value shows it at that progress.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            }
        });
        webView.loadUrl(url);

        // 用于h5触发获取登录信息
        webView.registerHandler("WebCallAppGetLoginToken", (data, function) -> onGetLoginToken(data, function));
        webView.registerHandler("WebCallAppSaveLoginToken", (data, function) -> onSaveLoginToken(data, function));
        webView.registerHandler("WebCallAppBack", (data, function) -> onBackCalled(data, function));
    }


    private void onGetLoginToken(String data, CallBackFunction function) {
        LogUtils.debug(logTag, "WebCallAppGetLoginToken");
        // The check uses the page currently shown in the view; with no callback or another origin,
        // the call gets no reply.
        if (function != null && isSameOriginAsStartUrl(webView.getUrl())) {
            // 回调方法
            function.onCallBack(PreferenceHelper.getInstance(getSelf()).getLoginToken());
        }
    }

    /**
     * Compares scheme, host and port, ignoring case for scheme and host. Uri.getPort returns -1
     * when no port is written, so an explicit default port against an omitted one does not match;
     * a null start host or scheme also fails.
     */
    private boolean isSameOriginAsStartUrl(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        Uri start = Uri.parse(url);
        Uri page = Uri.parse(pageUrl);
        return start.getHost() != null && start.getHost().equalsIgnoreCase(page.getHost())
                && start.getScheme() != null && start.getScheme().equalsIgnoreCase(page.getScheme())
                && start.getPort() == page.getPort();
    }

    private void onSaveLoginToken(String data, CallBackFunction function) {
        LogUtils.debug(logTag, "WebCallAppSaveLoginToken");
        // A non-null payload replaces the stored token; the callback is never invoked, so the page
        // gets no reply.
        if (data != null) {
            PreferenceHelper.getInstance(getSelf()).setLoginToken(data);
        }
    }

    private void onBackCalled(String data, CallBackFunction function) {
        // data and function are ignored; the page simply triggers the normal back behaviour.
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true clears disk-cached files as well as memory, before the view's children are
        // removed and the view is destroyed.
        webView.clearCache(true);
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * No listeners are set; all interaction comes from the page through the bridge handlers.
     */
    @Override
    protected void initListener() {

    }

    @Override
    protected void onSingleClick(View v) {

    }
}
