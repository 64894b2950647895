/*
 * Lazily created singleton whose methods each forward the caller's parameter map and callback to
 * ApiExecutor.execute with one fixed order endpoint from ApiUrls. Every call passes true as the
 * fourth argument. The fifth is true for buying, order detail, creating, paying and refunding, and
 * false for the ticket, coupon, preview, take-detail and order-list queries. The methods add
 * nothing to the map, so the caller supplies every request field.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OrderApi {

    /**
     * Volatile, so under double-checked locking a thread that reads a non-null reference also sees
     * the finished object.
     */
    private static volatile OrderApi instance;

    private OrderApi() {
    }

    public static OrderApi getInstance() {
        if (instance == null) {
            synchronized (OrderApi.class) {
                // Checked again inside the lock so that two threads which both saw null create
                // only one instance.
                if (instance == null) {
                    instance = new OrderApi();
                }
            }
        }
        return instance;
    }

    public <T> void buyNow(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.buyNowUrl, params, true, true, callback);
    }

    public <T> void getOrderDetail(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.getOrderDetailUrl, params, true, true, callback);
    }

    public <T> void getMyTickets(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.getOrderTicketsUrl, params, true, false, callback);
    }

    public <T> void getMyCoupons(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.getOrderCouponsUrl, params, true, false, callback);
    }

    /**
     * Preview uses the same flags as the read-only queries, with false in fifth place, unlike
     * createOrder.
     */
    public <T> void previewOrder(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.orderPreviewV31Url, params, true, false, callback);
    }

    public <T> void createOrder(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.createOrderV31Url, params, true, true, callback);
    }

    public <T> void payOrder(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.paymentV31Url, params, true, true, callback);
    }

    public <T> void refundOrder(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.refundUrl, params, true, true, callback);
    }

    public <T> void getOrderTakeDetail(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.orderTakeDetailUrl, params, true, false, callback);
    }

    public <T> void getMyOrders(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.myOrdersByAppUrl, params, true, false, callback);
    }
}
