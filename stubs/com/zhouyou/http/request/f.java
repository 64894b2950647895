// Stand-in for PostRequest (com.zhouyou.http.request, RxEasyHttp 2.x): only what this app calls.
package com.zhouyou.http.request;

import com.dorvizo.casamiel.net.netModel.CommonApiResult;
import com.google.gson.Gson;
import com.zhouyou.http.b;
import com.zhouyou.http.exception.ApiException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import unnamed.ApiSubscription;
import unnamed.CallbackAdapter;
import unnamed.RawCallback;
import unnamed.ResultTypeToken;

public class f {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final String url;
    /**
     * Unless b is called, this stub posts the JSON text {}, while the library would then send its
     * form parameters instead.
     */
    private String json = "{}";
    private boolean sync;

    public f(String url) {
        this.url = url;
    }

    public f b(String json) {
        this.json = json;
        return this;
    }

    public f d(boolean sync) {
        this.sync = sync;
        return this;
    }

    public <T> Observable<T> a(Type type) {
        return a(new ResultTypeToken<CommonApiResult<T>, T>(type) {
        });
    }

    public <T> Observable<T> a(Class<T> clazz) {
        return a((Type) clazz);
    }

    @SuppressWarnings("unchecked")
    public <T> Observable<T> a(ResultTypeToken<? extends CommonApiResult<T>, T> proxy) {
        Type type = proxy.getType();
        return schedule(body().map(s -> (T) parse(s, type)));
    }

    public <T> ApiSubscription a(RawCallback<T> callback) {
        return a(new CallbackAdapter<CommonApiResult<T>, T>(callback) {
        });
    }

    public <T> ApiSubscription a(CallbackAdapter<? extends CommonApiResult<T>, T> proxy) {
        CallbackObserver<T> observer = new CallbackObserver<>(proxy.getCallback(), proxy.getType());
        proxy.getCallback().onStart();
        schedule(body()).subscribe(observer);
        return observer;
    }

    private <T> Observable<T> schedule(Observable<T> o) {
        return sync ? o : o.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<String> body() {
        return Observable.fromCallable(() -> {
            Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
            try (Response response = b.getOkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful())
                    throw new ApiException(response.code(), response.code() + " " + response.message());
                return response.body().string();
            }
        });
    }

    // a String payload is the whole body (the app parses the envelope itself); otherwise the envelope is checked here
    private static Object parse(String body, Type type) throws ApiException {
        if (((ParameterizedType) type).getActualTypeArguments()[0] == String.class)
            return body;
        CommonApiResult<?> result = new Gson().fromJson(body, type);
        if (result == null)
            throw new ApiException(1001, "json is null");
        if (!result.isOk())
            throw new ApiException(result.getCode(), result.getMsg());
        return result.getData();
    }

    private static final class CallbackObserver<T> extends DisposableObserver<String> implements ApiSubscription {
        private final RawCallback<T> callback;
        private final Type type;

        CallbackObserver(RawCallback<T> callback, Type type) {
            this.callback = callback;
            this.type = type;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onNext(String s) {
            T data;
            try {
                data = (T) parse(s, type);
            } catch (Exception e) {
                dispose();
                callback.onError(ApiException.handleException(e));
                return;
            }
            callback.onSuccess(data);
        }

        @Override
        public void onError(Throwable e) {
            callback.onError(ApiException.handleException(e));
        }

        @Override
        public void onComplete() {
            callback.onCompleted();
        }
    }
}
