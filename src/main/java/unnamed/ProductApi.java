/*
 * Lazily created singleton that forwards product queries to ApiExecutor.execute, with one fixed
 * ApiUrls endpoint per method. The tag-list and stock-list calls build their own maps, and the
 * rest send the caller's map unchanged. The fourth argument is true only for the collection calls,
 * and the fifth is true only for detail, adding a collection and cancelling one.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ProductApi {

    /**
     * Volatile for the double-checked locking in getInstance, so a non-null read sees a
     * constructed object.
     */
    private static volatile ProductApi instance;

    private ProductApi() {
    }

    public static ProductApi getInstance() {
        if (instance == null) {
            synchronized (ProductApi.class) {
                if (instance == null) {
                    instance = new ProductApi();
                }
            }
        }
        return instance;
    }

    public <T> void getIndexTagList(Context context, final ApiCallback<T> callback) {
        // Sends a fresh empty map, so the endpoint receives no request fields.
        ApiExecutor.execute(context, ApiUrls.productIndexTagListUrl, new HashMap<String, Object>(), false, false, callback);
    }

    public <T> void getIndexGoodsList(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.productIndexGoodsUrl, params, false, false, callback);
    }

    public <T> void getStockProductList(Context context, int storeId, final ApiCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        // The store id goes out under the lowercase key storeid, boxed as an Integer.
        params.put("storeid", storeId);
        ApiExecutor.execute(context, ApiUrls.productStockListUrl, params, false, false, callback);
    }

    public <T> void getDetail(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.productDetailUrl, params, false, true, callback);
    }

    public <T> void getMyCollectList(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.productCollectListUrl, params, true, false, callback);
    }

    public <T> void checkCollect(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.productCheckCollectUrl, params, true, false, callback);
    }

    public <T> void addCollect(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        // Adding and cancelling share their flags with each other but not with the read-only
        // checkCollect.
        ApiExecutor.execute(context, ApiUrls.productAddCollectUrl, params, true, true, callback);
    }

    public <T> void cancelCollect(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.productCancelCollectUrl, params, true, true, callback);
    }

    public <T> void getProductList(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.productListUrl, params, false, false, callback);
    }
}
