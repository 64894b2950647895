/*
 * Card and membership calls on a lazily created single instance. Each method forwards to
 * ApiExecutor.execute with a fixed endpoint and needLogin set, so none of them sends while no user
 * is logged in. Methods without a params argument send an empty map, which Gson writes as {}.
 * getMyCard, getMyCardV3, getTicket and getConsumeCode let the caller choose whether the loading
 * dialog appears; the rest fix it.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CardApi{

    private static volatile CardApi instance;

    private CardApi() {
    }

    /**
     * Double-checked locking on the volatile field: the second check inside the lock keeps two
     * threads from each building an instance.
     */
    public static CardApi getInstance() {
        if (instance == null) {
            synchronized (CardApi.class) {
                if (instance == null) {
                    instance = new CardApi();
                }
            }
        }
        return instance;
    }

    /**
     * Queries the card on the v2 path; getMyCardV3 sends the same empty body and flags to the v3
     * path.
     */
    public  <T> void getMyCard(Context context, boolean showLoading, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v2/Card/GetMyCard", new HashMap<String, Object>(), true, showLoading, callback);
    }

    public  <T> void getMyCardV3(Context context, boolean showLoading, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v3/Card/GetMyCard", new HashMap<String, Object>(), true, showLoading, callback);
    }

    /**
     * Card adjustment, registration, binding, self registration, merging and QR verification
     * always show the loading dialog, since each passes true for showLoading.
     */
    public <T> void adjustIcRealCard(Context context, Map<String, Object> param, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v2/Card/icrealcardadjust", param, true, true, callback);
    }

    /**
     * Balance, IC record and consume-code checks run without a loading dialog, so the caller must
     * show its own progress if it needs any.
     */
    public  <T> void getBalance(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v2/Card/GetBalance", params, true, false, callback);
    }

    public  <T> void registerUnicMember(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v2/Card/MemberUnicregist", params, true, true, callback);
    }

    public  <T> void bindMemberCard(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v2/Card/MemberBindCard", params, true, true, callback);
    }

    /**
     * Takes no parameters; the server receives an empty JSON object as the body.
     */
    public  <T> void selfRegisterMember(Context context, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v2/Card/MemberIcselfregist", new HashMap<String, Object>(), true, true, callback);
    }

    public  <T> void getIcRecord(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v2/Card/GetICRecord", params, true, false, callback);
    }

    public  <T> void getTicket(Context context, Map<String, Object> params, boolean showLoading, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v2/Card/GetTicticket", params, true, showLoading, callback);
    }

    public <T> void getConsumeCode(Context context, Map<String, Object> params, boolean showLoading, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v2/Card/Getconsumecode", params, true, showLoading, callback);
    }

    public <T> void checkConsumeCode(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v2/Card/Checkconsumecode", params, true, false, callback);
    }

    /**
     * Uses the v3 path with an empty body and no caller-supplied fields.
     */
    public <T> void mergeCard(Context context, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v3/Card/CardMerge", new HashMap<String, Object>(), true, true, callback);
    }

    public <T> void verifyIcQrcode(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v3/Card/ICqrcodeverify", params, true, true, callback);
    }
}
