/*
 * Lazily created singleton that asks ApiExecutor.executeWithToken for an open token, sending an
 * empty parameter map and passing the caller's cache flag and string callback straight through.
 */
package unnamed;

import java.util.HashMap;

public class OpenApi {

    private static volatile OpenApi instance;

    private OpenApi() {
    }

    public static OpenApi getInstance() {
        if (instance == null) {
            synchronized (OpenApi.class) {
                if (instance == null) {
                    instance = new OpenApi();
                }
            }
        }
        return instance;
    }

    public void getOpenToken(boolean cache, final StringCallback<String> callback) {
        ApiExecutor.executeWithToken(ApiUrls.openTokenUrl, new HashMap<String, Object>(), cache, callback);
    }
}
