/*
 * Lazily created singleton that sends login and account requests through ApiExecutor.execute with
 * a URL from ApiUrls. The SMS code, login, WeChat login and mobile binding calls pass false as the
 * fourth argument and true as the fifth. The others pass true as the fourth.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class LoginApi {

    private static volatile LoginApi instance;

    private LoginApi() {
    }

    /**
     * Double-checked locking; volatile makes the instance published by one thread visible to the
     * rest.
     */
    public static LoginApi getInstance() {
        if (instance == null) {
            synchronized (LoginApi.class) {
                if (instance == null) {
                    instance = new LoginApi();
                }
            }
        }
        return instance;
    }

    public <T> void getSmsCode(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.smsCodeUrl, params, false, true, callback);
    }

    public <T> void login(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.loginUrl, params, false, true, callback);
    }

    public <T> void loginWechat(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.wechatLoginUrl, params, false, true, callback);
    }

    public <T> void bindMobileWechat(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.wechatBindMobileUrl, params, false, true, callback);
    }

    public <T> void refreshUserToken(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        // Unlike the sign-in calls, token refresh passes true and then false.
        ApiExecutor.execute(context, ApiUrls.refreshUserTokenUrl, params, true, false, callback);
    }

    public <T> void logout(Context context, final ApiCallback<T> callback) {
        // No request parameters: an empty map is passed.
        ApiExecutor.execute(context, ApiUrls.logoutUrl, new HashMap<String, Object>(), true, true, callback);
    }

    public <T> void getMemberInfo(Context context, boolean showLoading, final ApiCallback<T> callback) {
        // Here the caller decides the fifth argument; every other call fixes it.
        ApiExecutor.execute(context, ApiUrls.getMemberInfoUrl, new HashMap<String, Object>(), true, showLoading, callback);
    }

    public <T> void modifyMemberInfo(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        // Same flags as logout: true, true.
        ApiExecutor.execute(context, ApiUrls.modifyMemberInfoUrl, params, true, true, callback);
    }
}
