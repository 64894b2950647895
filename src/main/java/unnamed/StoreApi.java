/*
 * Lazily created singleton that forwards store lookups to ApiExecutor.execute, with one ApiUrls
 * endpoint per method. The list and QR-code calls put the caller's showLoading flag in the fifth
 * position, where the other calls fix a value. Only queryShopByQrcode passes true as the fourth
 * argument.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class StoreApi {

    /**
     * Volatile, so double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile StoreApi instance;

    private StoreApi() {
    }

    public static StoreApi getInstance() {
        if (instance == null) {
            synchronized (StoreApi.class) {
                if (instance == null) {
                    instance = new StoreApi();
                }
            }
        }
        return instance;
    }

    public <T> void getAllStores(Context context, Map<String, Object> params, boolean showLoading, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.storeAllUrl, params, false, showLoading, callback);
    }

    public <T> void getAllStoresByName(Context context, Map<String, Object> params, boolean showLoading, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.storeByNameUrl, params, false, showLoading, callback);
    }

    public <T> void getStoreDetail(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.storeDetailUrl, params, false, true, callback);
    }

    public <T> void queryShopByQrcode(Context context, String qrcode, boolean showLoading, final ApiCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        // A new map is built for each call, so the only field sent is the code under the key
        // qrcode.
        params.put("qrcode", qrcode);
        ApiExecutor.execute(context, ApiUrls.shopQrcodeQueryUrl, params, true, showLoading, callback);
    }

    public <T> void getBoothList(Context context, String code, final ApiCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        ApiExecutor.execute(context, ApiUrls.boothListUrl, params, false, false, callback);
    }
}
