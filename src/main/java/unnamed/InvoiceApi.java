/*
 * Lazily created singleton that sends invoice requests through ApiExecutor.execute with the
 * caller's params and a URL from ApiUrls. Every call passes true as the fourth argument. The fifth
 * is true only for preview and apply, and false for the list, history and consume queries.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class InvoiceApi {

    private static volatile InvoiceApi instance;

    private InvoiceApi() {
    }

    /**
     * Double-checked locking on the volatile field; the inner check keeps two racing threads from
     * each creating an instance.
     */
    public static InvoiceApi getInstance() {
        if (instance == null) {
            synchronized (InvoiceApi.class) {
                if (instance == null) {
                    instance = new InvoiceApi();
                }
            }
        }
        return instance;
    }

    public <T> void getUnInvoiceList(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.unInvoiceDetailListUrl, params, true, false, callback);
    }

    public <T> void getInvoicePreview(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.previewInvoiceUrl, params, true, true, callback);
    }

    public <T> void applyInvoice(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.createInvoiceUrl, params, true, true, callback);
    }

    public <T> void getInvoiceHistory(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.getMyInvoiceUrl, params, true, false, callback);
    }

    public <T> void getConsumeList(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.getInvoiceDetailUrl, params, true, false, callback);
    }
}
