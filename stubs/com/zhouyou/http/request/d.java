// Stand-in for DownloadRequest (com.zhouyou.http.request, RxEasyHttp 2.x): only what this app calls.
package com.zhouyou.http.request;

import com.zhouyou.http.b;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import unnamed.ApiSubscription;
import unnamed.DownloadProgressListener;

public class d {

    private final String url;
    private String savePath;
    private String saveName;
    private long readTimeOut;

    public d(String url) {
        this.url = url;
    }

    public d a(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public d b(String saveName) {
        this.saveName = saveName;
        return this;
    }

    public d a(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public <T> ApiSubscription a(DownloadProgressListener<T> listener) {
        // Unlike the library, this stub fills in no default folder or file name, and a null
        // saveName makes this File constructor throw before onStart runs.
        File file = new File(savePath, saveName);
        ProgressObserver<T> observer = new ProgressObserver<>(listener, file);
        listener.onStart();
        Observable.<long[]>create(emitter -> {
            OkHttpClient client = b.getOkHttpClient();
            if (readTimeOut > 0)
                client = client.newBuilder().readTimeout(readTimeOut, TimeUnit.MILLISECONDS).build();
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful())
                    throw new ApiException(response.code(), response.code() + " " + response.message());
                ResponseBody body = response.body();
                long total = body.contentLength(), read = 0, step = -1;
                file.getParentFile().mkdirs();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        read += n;
                        long s = total > 0 ? read * 100 / total : read >> 16;
                        if (s != step) {
                            step = s;
                            emitter.onNext(new long[]{read, total, 0});
                        }
                    }
                }
                emitter.onNext(new long[]{read, total, 1});
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        return observer;
    }

    private static final class ProgressObserver<T> extends DisposableObserver<long[]> implements ApiSubscription {
        private final DownloadProgressListener<T> listener;
        private final File file;

        ProgressObserver(DownloadProgressListener<T> listener, File file) {
            this.listener = listener;
            this.file = file;
        }

        @Override
        public void onNext(long[] p) {
            listener.onProgress(p[0], p[1], p[2] == 1);
        }

        @Override
        public void onError(Throwable e) {
            listener.onError(ApiException.handleException(e));
        }

        @Override
        public void onComplete() {
            listener.onSuccess(file.getPath());
        }
    }
}
