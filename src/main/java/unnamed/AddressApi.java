/*
 * Shipping-address calls on a lazily created single instance, each forwarding the caller's map and
 * callback to ApiExecutor.execute with a fixed endpoint. All three need a logged-in user; only
 * save and delete show a loading dialog.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

public class AddressApi{

    private static volatile AddressApi instance;

    private AddressApi() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static AddressApi getInstance() {
        if (instance == null) {
            synchronized (AddressApi.class) {
                if (instance == null) {
                    instance = new AddressApi();
                }
            }
        }
        return instance;
    }

    public  <T> void getAddressList(final Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v3/ShippingAddress/GetNewListByStoreId", params, true, false, callback);
    }

    public  <T> void saveAddress(final Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v3/ShippingAddress/SaveAddress", params, true, true, callback);
    }

    public  <T> void deleteAddress(final Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v3/ShippingAddress/Delete", params, true, true, callback);
    }
}
