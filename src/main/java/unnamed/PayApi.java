/*
 * Lazily created singleton with one call that forwards the caller's payment parameters to
 * ApiExecutor.execute at the payment-request endpoint, passing true for both flag arguments.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PayApi {

    private static volatile PayApi instance;

    private PayApi() {
    }

    public static PayApi getInstance() {
        if (instance == null) {
            synchronized (PayApi.class) {
                if (instance == null) {
                    instance = new PayApi();
                }
            }
        }
        return instance;
    }

    public <T> void requestPayment(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.paymentRequestUrl, params, true, true, callback);
    }
}
