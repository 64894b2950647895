// Stand-in for EasyHttp (com.zhouyou.http, RxEasyHttp 2.x): only what this app calls.
package com.zhouyou.http;

import com.zhouyou.http.request.d;
import com.zhouyou.http.request.f;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class b {

    private static final OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS);
    private static OkHttpClient client;

    private b() {
    }

    public static f d(String url) {
        return new f(url);
    }

    public static d f(String url) {
        return new d(url);
    }

    public static synchronized void addInterceptor(Interceptor interceptor) {
        builder.addInterceptor(interceptor);
        client = null;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null)
            client = builder.build();
        return client;
    }
}
