/*
 * Application object that sets up networking and image loading and holds app-wide state. onCreate
 * records the singleton and adds a TokenInterceptor to b. When the api.server system property is
 * set, it adds a second interceptor that sends requests for the listed hosts to that server. Glide
 * is then given the OkHttpClient from b.getOkHttpClient(). The current store and location are
 * plain fields that callers set, and the upload manager is built on first use.
 */
package com.dorvizo.casamiel;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.dorvizo.casamiel.main.modle.bean.store.CurrentLocationBean;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;
import com.zhouyou.http.b;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;
import unnamed.TokenInterceptor;
import unnamed.UploadManager;

public class MyApplication extends Application {
    private static MyApplication instance;
    private StoreBean currentStore;
    private CurrentLocationBean currentLocation;
    private UploadManager uploadManager;
    /**
     * Matched against the exact request host, so other hosts and their subdomains pass through
     * unchanged.
     */
    private static final List<String> API_HOSTS = Arrays.asList("api.shop.example", "api.bakeryapp.example", "img.bakeryapp.example");

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this assignment runs.
        instance = this;
        b.addInterceptor(new TokenInterceptor());
        // api.server: the server that answers for the API hosts (empty: the hosts themselves)
        String server = System.getProperty("api.server", "");
        if (!server.isEmpty()) {
            // Parsed once here; HttpUrl.get throws IllegalArgumentException for a value that is
            // not an http or https URL, which fails onCreate.
            HttpUrl target = HttpUrl.get(server);
            b.addInterceptor(chain -> {
                Request request = chain.request();
                if (API_HOSTS.contains(request.url().host())) {
                    request = request.newBuilder().url(request.url().newBuilder()
                            .scheme(target.scheme()).host(target.host()).port(target.port()).build()).build();
                }
                return chain.proceed(request);
            });
        }
        // images are fetched by the app's OkHttp client too, so they reach the same server
        Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(b.getOkHttpClient()));
    }

    public UploadManager getUploadManager() {
        // Built on the first call, and the same instance is returned afterwards.
        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }
        return uploadManager;
    }

    public StoreBean getCurrentStore() {
        return currentStore;
    }

    public void setCurrentStore(StoreBean currentStore) {
        this.currentStore = currentStore;
    }

    public CurrentLocationBean getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(CurrentLocationBean currentLocation) {
        this.currentLocation = currentLocation;
    }
}
