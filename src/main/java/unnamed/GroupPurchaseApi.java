/*
 * Group-purchase activity and order calls on a lazily created single instance, each forwarding to
 * ApiExecutor.execute with a fixed endpoint. Browsing the activity list, an activity's detail and
 * a joined order's detail work without login (needLogin false). Creating, paying, listing,
 * previewing and cancelling orders need a logged-in user. Methods that take single ids or codes
 * build the request map themselves; the others forward the caller's map unchanged.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GroupPurchaseApi {

    private static volatile GroupPurchaseApi instance;

    private GroupPurchaseApi() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the locked second check stops two threads from each creating one.
     */
    public static GroupPurchaseApi getInstance() {
        if (instance == null) {
            synchronized (GroupPurchaseApi.class) {
                if (instance == null) {
                    instance = new GroupPurchaseApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取活动列表
     */
    public <T> void getActivityList(Context context, int source,int grouponType, final ApiCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        // platform is always 1, while source and grouponType come from the caller; the list loads
        // without login and without a loading dialog.
        params.put("platform", 1);
        params.put("source", source);
        params.put("grouponType", grouponType);
        ApiExecutor.execute(context, "https://api.shop.example/api/v1/GroupPurchase/Activity/GetList", params, false, false, callback);
    }

    /**
     * 获取活动详情
     */
    public <T> void getActivityDetail(Context context, int groupId, final ApiCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        // The id is sent under the key grouponId, so groupId 12 gives {"grouponId":12}; no login
        // is required but the loading dialog is shown.
        params.put("grouponId", groupId);
        ApiExecutor.execute(context, "https://api.shop.example/api/v1/GroupPurchase/Activity/GetDetail", params, false, true, callback);
    }

    /**
     * 创建订单
     */
    public <T> void createOrder(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        // Group order creation and payment both need login and always show the loading dialog.
        ApiExecutor.execute(context, "https://api.shop.example/api/v1/GroupPurchase/Order/CreateOrder", params, true, true, callback);
    }

    /**
     * 订单支付
     *
     * */
    public <T> void payOrder(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v1/GroupPurchase/Order/Payment", params, true, true, callback);
    }

    /**
     * 获取我的拼团订单列表
     */
    public <T> void getMyOrderList(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        // The order list, the entity order preview and the ticket list load without a loading
        // dialog; every other call here except the activity list shows it.
        ApiExecutor.execute(context, "https://api.shop.example/api/v1/GroupPurchase/Order/GetMyOrderList", params, true, false, callback);
    }

    /**
     * 获取拼团订单详情
     *
     * @param orderCode 拼团订单CODE
     */
    public <T> void getOrderDetail(Context context, String orderCode, final ApiCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        // The order code is the only field, so for code A1 the body is {"orderCode":"A1"}.
        params.put("orderCode", orderCode);
        ApiExecutor.execute(context, "https://api.shop.example/api/v1/GroupPurchase/Order/GetDetail", params, true, true, callback);
    }

    /**
     * 获取参团订单详情
     *
     * */
    public <T> void getJoinOrderDetail(Context context, String grouponCode, final ApiCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        // The groupon code goes under the same orderCode key that getOrderDetail uses, but to a
        // different endpoint and without requiring login.
        params.put("orderCode", grouponCode);
        ApiExecutor.execute(context, "https://api.shop.example/api/v1/GroupPurchase/Order/GetJoinGroupPurchaseOrderDetail", params, false, true, callback);
    }

    /**
     * 取消拼团订单
     *
     * */
    public <T> void cancelOrder(Context context, String orderCode, final ApiCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        // Cancelling sends only the order code under orderCode and needs a logged-in user.
        params.put("orderCode", orderCode);
        ApiExecutor.execute(context, "https://api.shop.example/api/v1/GroupPurchase/Order/CancelOrder", params, true, true, callback);
    }

    /**
     * 预览实物商品订单
     *
     * */
    public <T> void previewEntityOrder(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v1/GroupPurchase/Order/EntityOrderPreview", params, true, false, callback);
    }

    /**
     * 获取我的兑换券列表
     *
     * */
    public <T> void getMyTickets(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v1/GroupPurchase/Order/GetMyTickets", params, true, false, callback);
    }
    /**
     * 创建实物商品订单
     *
     * */
    public <T> void createEntityOrder(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        // Entity order creation and its payment both forward the caller's map with login required
        // and the loading dialog shown.
        ApiExecutor.execute(context, "https://api.shop.example/api/v1/GroupPurchase/Order/CreateEntityOrder", params, true, true, callback);
    }
    /**
     * 实物商品订单支付
     *
     * */
    public <T> void payEntityOrder(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, "https://api.shop.example/api/v1/GroupPurchase/Order/EntityOrderPayment", params, true, true, callback);
    }

}
