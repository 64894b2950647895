/*
 * Uploads local image files one at a time on a new background thread and reports back through a
 * main-thread Handler. Paths starting with http are kept as they are. Other paths are read in full
 * and posted as JPEG bytes to the image server, and the returned content string joins the result
 * list in input order. The first failure stops the batch and reports only its message, dropping
 * the earlier results; onFinish follows either outcome.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.zhouyou.http.b;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

/**
 * 上传图片到图片服务器，返回图片地址
 */
public class UploadManager {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void uploadImages(final List<String> photos, final UploadCallback callback) {
        new Thread(() -> {
            ArrayList<String> images = new ArrayList<>();
            try {
                for (int i = 0; i < photos.size(); i++) {
                    final int index = i + 1;
                    // Progress fires before each item, e.g. two photos give (0, 1, 2) and then (1,
                    // 2, 2).
                    handler.post(() -> callback.onProgress(index - 1, index, photos.size()));
                    // This also matches https, so images that are already hosted pass through
                    // without an upload.
                    if (photos.get(i).startsWith("http")) {
                        images.add(photos.get(i));
                        continue;
                    }
                    byte[] photo; // read before the request: a photo that can't be read must not fail half-way through it
                    try (BufferedSource source = Okio.buffer(Okio.source(new File(photos.get(i))))) {
                        photo = source.readByteArray();
                    }
                    RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), photo);
                    Request request = new Request.Builder().url(ApiUrls.imageBaseUrl + "upload").post(body).build();
                    try (Response response = b.getOkHttpClient().newCall(request).execute()) {
                        JSONObject result = new JSONObject(response.body().string());
                        // A missing code counts as -1, so a reply without one is treated as a
                        // failure.
                        if (result.optInt("code", -1) != 0) {
                            throw new Exception(result.optString("msg"));
                        }
                        images.add(result.getString("content"));
                    }
                }
                handler.post(() -> callback.onSuccess(images));
            } catch (Exception e) {
                handler.post(() -> callback.onError(e.getMessage()));
            }
            handler.post(callback::onFinish);
        }).start();
    }
}
