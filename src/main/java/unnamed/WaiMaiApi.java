/*
 * Wraps the takeout ordering calls (tags and products, shopping cart edits, store search, freight
 * rule, orders, tickets, coupons, addresses, invoices and payment) behind one shared instance.
 * Every method forwards to ApiExecutor.execute with a fixed endpoint from ApiUrls, the caller's
 * parameter map or a new empty HashMap, two boolean flags and the caller's callback. Every method
 * returns void, so results reach the caller only through that callback. The class keeps no state
 * besides the instance itself.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class WaiMaiApi {

    /**
     * volatile is what makes the double-checked locking in getInstance sound under the Java memory
     * model: without it, a thread could see a non-null reference to an object whose construction
     * it cannot yet see as finished.
     */
    private static volatile WaiMaiApi instance;

    /**
     * Being private, the constructor leaves getInstance as the only way to obtain an instance.
     */
    private WaiMaiApi() {
    }

    public static WaiMaiApi getInstance() {
        // The first check avoids taking the lock once the instance exists. The second check,
        // inside the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (WaiMaiApi.class) {
                if (instance == null) {
                    instance = new WaiMaiApi();
                }
            }
        }
        return instance;
    }

    /**
     * A new empty map is sent as the parameters. The caller's showLoading goes in as the fifth
     * argument, where most other methods pass a fixed value.
     */
    public <T> void getTagsList(Context context, boolean showLoading, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.waiMaiTagsListUrl, new HashMap<String, Object>(), false, showLoading, callback);
    }

    /**
     * params is passed through as given. T is fixed only by the callback the caller supplies and
     * is not checked here.
     */
    public <T> void getProductList(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.waiMaiProductListUrl, params, false, false, callback);
    }

    public <T> void getProductDetail(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.waiMaiProductDetailUrl, params, false, true, callback);
    }

    public <T> void getMyShoppingCart(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        // The fourth flag is true for every cart, order, ticket, coupon, address and invoice call.
        // It is false for the tag, product, store and freight calls.
        ApiExecutor.execute(context, ApiUrls.waiMaiGetCartUrl, params, true, false, callback);
    }

    public <T> void addToShoppingCart(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.waiMaiCartAddUrl, params, true, false, callback);
    }

    public <T> void changeShoppingCartQuantity(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.waiMaiCartChangeQuantityUrl, params, true, false, callback);
    }

    public <T> void removeFromShoppingCart(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.waiMaiCartRemoveUrl, params, true, false, callback);
    }

    public <T> void cleanShoppingCart(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        // The fifth flag is true here and for product detail, removing out-of-stock items, order
        // detail, cancelling, saving or deleting an address, saving or requesting an invoice,
        // creating and paying. It is false for the other fixed-value calls.
        ApiExecutor.execute(context, ApiUrls.waiMaiCartCleanUrl, params, true, true, callback);
    }

    public <T> void removeNoStockItems(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.waiMaiCartRemoveNoStockUrl, params, true, true, callback);
    }

    /**
     * Like getTagsList, this forwards the caller's showLoading as the fifth argument instead of a
     * fixed value.
     */
    public <T> void getAllStoresByName(Context context, Map<String, Object> params, boolean showLoading, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.waiMaiStoresByNameUrl, params, false, showLoading, callback);
    }

    /**
     * No parameters are taken, so a new empty map is sent. Both flags are false.
     */
    public <T> void getFreightRule(Context context, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.waiMaiFreightRuleUrl, new HashMap<String, Object>(), false, false, callback);
    }

    public <T> void getOrderDetail(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.waiMaiOrderDetailUrl, params, true, true, callback);
    }

    public <T> void cancelOrder(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.waiMaiCancelOrderUrl, params, true, true, callback);
    }

    public <T> void getMyTickets(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.waiMaiTicketsUrl, params, true, false, callback);
    }

    public <T> void getMyCoupons(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.waiMaiCouponsUrl, params, true, false, callback);
    }

    public <T> void getMyAddressList(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.waiMaiAddressListUrl, params, true, false, callback);
    }

    public <T> void saveAddress(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.waiMaiAddressSaveUrl, params, true, true, callback);
    }

    public <T> void deleteAddress(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.waiMaiAddressDeleteUrl, params, true, true, callback);
    }

    public <T> void saveInvoice(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.waiMaiInvoiceSaveUrl, params, true, true, callback);
    }

    /**
     * No parameters are taken, so an empty map is sent, but unlike the other parameterless calls
     * the fourth flag is true.
     */
    public <T> void getMyInvoiceInfo(Context context, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.waiMaiInvoiceInfoUrl, new HashMap<String, Object>(), true, false, callback);
    }

    public <T> void requestOrderInvoice(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.waiMaiOrderInvoiceUrl, params, true, true, callback);
    }

    /**
     * Previewing passes false as the fifth flag, while createOrder and payOrder pass true.
     */
    public <T> void previewOrder(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.waiMaiOrderPreviewV2Url, params, true, false, callback);
    }

    public <T> void createOrder(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.waiMaiCreateOrderUrl, params, true, true, callback);
    }

    public <T> void payOrder(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.waiMaiPaymentUrl, params, true, true, callback);
    }
}
