/*
 * Lazily created singleton that maps each mall action to ApiExecutor.execute with a URL from
 * ApiUrls and the caller's callback. Browsing calls (index tags and goods, goods list, search,
 * detail, freight rule) pass false as the fourth argument, while cart, ticket, coupon, order,
 * express and address calls pass true. The fifth is true for detail, adding to the cart, deleting
 * cart items, creating, paying, fetching, cancelling and confirming orders, and saving or deleting
 * addresses.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MallApi {

    private static volatile MallApi instance;

    private MallApi() {
    }

    /**
     * Double-checked locking over the volatile field keeps creation to one instance under
     * concurrent first calls.
     */
    public static MallApi getInstance() {
        if (instance == null) {
            synchronized (MallApi.class) {
                if (instance == null) {
                    instance = new MallApi();
                }
            }
        }
        return instance;
    }

    /**
     * Index tags and goods take no parameters and pass false for both flags.
     */
    public <T> void getIndexTagsList(Context context, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.mallIndexTagsUrl, new HashMap<String, Object>(), false, false, callback);
    }

    public <T> void getIndexGoodsList(Context context, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.mallIndexGoodsUrl, new HashMap<String, Object>(), false, false, callback);
    }

    /**
     * Goods list and search forward the caller's map unchanged, with both flags false.
     */
    public <T> void getGoodsList(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.mallGoodsListUrl, params, false, false, callback);
    }

    public <T> void searchProductList(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.mallProductSearchUrl, params, false, false, callback);
    }

    /**
     * The product id is the only parameter, sent under "productId".
     */
    public <T> void getGoodDetail(Context context, int productId, final ApiCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("productId", productId);
        ApiExecutor.execute(context, ApiUrls.mallGoodDetailUrl, params, false, true, callback);
    }

    /**
     * Builds the body from goodsBaseId and quantity; nothing is checked here, so a zero or
     * negative quantity is passed on as given.
     */
    public <T> void addToShoppingCart(Context context, int goodsBaseId, int quantity, final ApiCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("goodsBaseId", goodsBaseId);
        params.put("quantity", quantity);
        ApiExecutor.execute(context, ApiUrls.mallCartAddUrl, params, true, true, callback);
    }

    public <T> void getShoppingCartList(Context context, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.mallCartListUrl, new HashMap<String, Object>(), true, false, callback);
    }

    /**
     * Unlike deleting a cart item, toggling the check state and changing the quantity pass false
     * as the fifth argument.
     */
    public <T> void setShoppingCartCheck(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.mallCartSetCheckUrl, params, true, false, callback);
    }

    public <T> void changeShoppingCartQuantity(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.mallCartChangeQuantityUrl, params, true, false, callback);
    }

    public <T> void deleteShoppingCartItem(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.mallCartDeleteUrl, params, true, true, callback);
    }

    /**
     * The freight rule is fetched with no parameters and false for both flags, like the index
     * calls.
     */
    public <T> void getFreightRule(Context context, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.mallFreightRuleUrl, new HashMap<String, Object>(), false, false, callback);
    }

    /**
     * Tickets and coupons forward the caller's map unchanged, with true and then false.
     */
    public <T> void getMyTickets(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.mallTicketsUrl, params, true, false, callback);
    }

    public <T> void getMyCoupons(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.mallCouponsUrl, params, true, false, callback);
    }

    /**
     * Order preview passes false as the fifth argument; the create, pay, fetch, cancel and confirm
     * calls that follow pass true.
     */
    public <T> void previewOrder(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.mallOrderPreviewUrl, params, true, false, callback);
    }

    public <T> void createOrder(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.mallCreateOrderUrl, params, true, true, callback);
    }

    public <T> void payOrder(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.mallPaymentUrl, params, true, true, callback);
    }

    public <T> void getOrderBase(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.mallOrderBaseUrl, params, true, true, callback);
    }

    public <T> void cancelOrder(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.mallCancelOrderUrl, params, true, true, callback);
    }

    public <T> void confirmOrderArrival(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.mallArrivalConfirmUrl, params, true, true, callback);
    }

    /**
     * Sends only the order code, under "orderCode"; a null code is put into the map as it is.
     */
    public <T> void getExpressTraces(Context context, String orderCode, final ApiCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderCode", orderCode);
        ApiExecutor.execute(context, ApiUrls.mallExpressTracesUrl, params, true, false, callback);
    }

    /**
     * The address list and setting the default pass false as the fifth argument; saving and
     * deleting pass true.
     */
    public <T> void getAddressList(Context context, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.mallAddressListUrl, new HashMap<String, Object>(), true, false, callback);
    }

    public <T> void saveAddress(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.mallAddressSaveUrl, params, true, true, callback);
    }

    public <T> void deleteAddress(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.mallAddressDeleteUrl, params, true, true, callback);
    }

    public <T> void setDefaultAddress(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.mallAddressSetDefaultUrl, params, true, false, callback);
    }
}
