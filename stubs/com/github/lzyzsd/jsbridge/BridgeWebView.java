// Stand-in for JsBridge (com.github.lzyzsd.jsbridge) 1.x: only what this app calls.
// Pages use window.WebViewJavascriptBridge (registerHandler/callHandler) over the Java interface BridgeNative.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
public class BridgeWebView extends WebView {
    // The page-side init ignores its argument, so a message sent to a page handler name that was
    // never registered gets no answer. The library's script differs: there, init installs a
    // fallback page handler for such messages.
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;var h={},c={},n=0;"
            + "function s(d){return d==null?null:typeof d=='object'?JSON.stringify(d):String(d)}"
            + "window.WebViewJavascriptBridge={init:function(){},registerHandler:function(a,f){h[a]=f},"
            + "callHandler:function(a,d,f){var id='';if(f){id='cb_'+(++n);c[id]=f}BridgeNative.send(a,s(d),id)},"
            + "_answer:function(id,d){var f=c[id];if(f){delete c[id];f(d)}},"
            + "_call:function(a,d,id){var f=h[a];if(f)f(d,function(r){if(id)BridgeNative.answer(id,s(r))})}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=WebViewJavascriptBridge;document.dispatchEvent(e)})();";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final List<String> startupScripts = new ArrayList<>();
    private boolean pageLoaded;
    private int lastCallbackId;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeBridge(), "BridgeNative");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                evaluateJavascript(BRIDGE_JS, null);
                pageLoaded = true;
                for (String script : startupScripts) {
                    evaluateJavascript(script, null);
                }
                startupScripts.clear();
            }
        });
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String callbackId = "";
        if (callBack != null) {
            callbackId = "java_cb_" + (++lastCallbackId);
            callbacks.put(callbackId, callBack);
        }
        runScript("WebViewJavascriptBridge._call(" + quote(handlerName) + "," + quote(data) + "," + quote(callbackId) + ")");
    }

    private void runScript(final String script) {
        mainHandler.post(() -> {
            if (pageLoaded) {
                evaluateJavascript(script, null);
            } else {
                startupScripts.add(script);
            }
        });
    }

    private static String quote(String text) {
        return text == null ? "null" : JSONObject.quote(text);
    }

    private class NativeBridge {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(() -> {
                BridgeHandler handler = handlers.get(handlerName);
                if (handler != null) {
                    handler.handler(data, answer -> {
                        if (!TextUtils.isEmpty(callbackId)) {
                            runScript("WebViewJavascriptBridge._answer(" + quote(callbackId) + "," + quote(answer) + ")");
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void answer(final String callbackId, final String data) {
            mainHandler.post(() -> {
                CallBackFunction callBack = callbacks.remove(callbackId);
                if (callBack != null) {
                    callBack.onCallBack(data);
                }
            });
        }
    }
}
