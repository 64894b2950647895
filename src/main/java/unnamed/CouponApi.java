/*
 * Coupon calls on a lazily created single instance. Every method needs a logged-in user and
 * forwards to ApiExecutor.execute with a fixed endpoint. Most pass the caller's map through
 * unchanged; getProductsByQrcode builds its own map and getCoupon sends an empty one.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class CouponApi{

    private static volatile CouponApi instance;

    private CouponApi() {
    }

    /**
     * Double-checked locking: the volatile field makes the unlocked first check see a fully built
     * instance, and the locked second check prevents a second one.
     */
    public static CouponApi getInstance() {
        if (instance == null) {
            synchronized (CouponApi.class) {
                if (instance == null) {
                    instance = new CouponApi();
                }
            }
        }
        return instance;
    }

    public  <T> void bindCoupon(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v1/Coupon/BindCoupon", params, true, true, callback);
    }

    public  <T> void forwardCoupon(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v1/Coupon/CouponForward", params, true, true, callback);
    }

    /**
     * Only this call and getMyCouponList skip the loading dialog; every other coupon call shows
     * it.
     */
    public  <T> void getCouponGiveInfo(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v1/Coupon/GetCouponGiveInfo", params, true, false, callback);
    }

    public  <T> void getTicketCodeById(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v1/Coupon/GetTicketCodeById", params, true, true, callback);
    }

    public  <T> void getMyCouponList(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v1/Coupon/GetMyCouponList", params, true, false, callback);
    }

    /**
     * The QR check runs on the v1 path with the loading dialog shown.
     */
    public <T> void checkQrcode(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v1/Coupon/CheckQrcode", params, true, true, callback);
    }

    //查看券包信息
    public  <T> void getPackageInfoByQrcode(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        // Uses the v2 path, unlike the v1 QR check and ticket lookup beside it.
        ApiExecutor.execute(context, "https://api.shop.example/api/v2/Coupon/GetPackageInfoByQrcode", params, true, true, callback);
    }

    public  <T> void getTicketsByQrcode(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v1/Coupon/GetTicketsByQrcode", params, true, true, callback);
    }

    /**
     * Builds the body from code alone under the qrcode key, so for code abc the server receives
     * {"qrcode":"abc"}.
     */
    public  <T> void getProductsByQrcode(Context context, @NonNull String code, final ApiCallback<T> callback) {
        Map<String,Object> params = new HashMap<>();
        params.put("qrcode",code);
        ApiExecutor.execute(context, "https://api.shop.example/api/v2/Coupon/GetProductsByQrcode", params, true, true, callback);
    }

    //兑换券赠送券
    public  <T> void createOrderByQrcode(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        // Sent on the v2 path with the caller's map and the loading dialog.
        ApiExecutor.execute(context, "https://api.shop.example/api/v2/Coupon/CreateOrderByQrcode", params, true, true, callback);
    }


    /**
     * Takes no parameters; an empty map is sent and Gson writes it as {}.
     */
    public <T> void getCoupon(Context context, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v1/Coupon/GetCoupon", new HashMap<String, Object>(), true, true, callback);
    }

}
