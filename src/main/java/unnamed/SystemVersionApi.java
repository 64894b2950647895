/*
 * Lazily created singleton for version, config and server-time requests. Each is forwarded to
 * ApiExecutor.execute with false as the fourth argument and the caller's showLoading flag as the
 * fifth.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SystemVersionApi {

    /**
     * Volatile for double-checked locking, so a non-null read sees a constructed instance.
     */
    private static volatile SystemVersionApi instance;

    private SystemVersionApi() {
    }

    public static SystemVersionApi getInstance() {
        if (instance == null) {
            synchronized (SystemVersionApi.class) {
                if (instance == null) {
                    instance = new SystemVersionApi();
                }
            }
        }
        return instance;
    }

    public <T> void getAppVersion(Context context, int type, boolean showLoading, final ApiCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        // Each call builds its own map, so this single field is all that is sent.
        params.put("type", type);
        ApiExecutor.execute(context, ApiUrls.appVersionUrl, params, false, showLoading, callback);
    }

    public <T> void getConfigByKey(Context context, String key, boolean showLoading, final ApiCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("key", key);
        ApiExecutor.execute(context, ApiUrls.configByKeyUrl, params, false, showLoading, callback);
    }

    public <T> void getSystemDateTimeTicks(Context context, boolean showLoading, final ApiCallback<T> callback) {
        // Server ticks take no parameters, so a fresh empty map is sent.
        ApiExecutor.execute(context, ApiUrls.systemTimeTicksUrl, new HashMap<String, Object>(), false, showLoading, callback);
    }
}
