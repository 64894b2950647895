/*
 * Lazily created singleton that turns each happiness-tree call into an ApiExecutor.execute
 * request, using a URL from ApiUrls and the caller's callback. Every call here passes true as the
 * fourth argument. The fifth is true for deleting, publishing, adding a nickname, upgrading and
 * receiving a reward, and false for the reads, the like call and the draft calls.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ApiClient {

    /**
     * volatile makes a fully constructed instance visible to threads that skip the lock in
     * getInstance.
     */
    private static volatile ApiClient instance;

    private ApiClient() {
    }

    /**
     * Double-checked locking: the outer check avoids the lock once the instance exists, and the
     * inner one stops two threads that both saw null from each building an instance.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a fresh map holding only the firstSync flag.
     */
    public <T> void getHappinessTreeUserInfo(Context context, boolean firstSync, final ApiCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("firstSync", firstSync);
        ApiExecutor.execute(context, ApiUrls.happinessUserInfoUrl, params, true, false, callback);
    }

    /**
     * The caller's map goes to the executor as it is; no keys are added here.
     */
    public <T> void getSignInContentList(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.happinessContentListUrl, params, true, false, callback);
    }

    public <T> void fetchSignInList(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.happinessSignInListUrl, params, true, false, callback);
    }

    public <T> void deleteSignInContent(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.happinessRemoveSignInUrl, params, true, true, callback);
    }

    public <T> void starSignInContent(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.happinessLikedStateUrl, params, true, false, callback);
    }

    public <T> void publishContent(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.happinessSignInUrl, params, true, true, callback);
    }

    /**
     * Sends an empty mutable map rather than null, as the other parameterless calls here do.
     */
    public <T> void getSignInDraft(Context context, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.happinessTempSignInUrl, new HashMap<String, Object>(), true, false, callback);
    }

    public <T> void discardDraft(Context context, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.happinessCancelTempSignInUrl, new HashMap<String, Object>(), true, false, callback);
    }

    public <T> void addNickName(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.happinessAddNickNameUrl, params, true, true, callback);
    }

    public <T> void upgradeHappyTree(Context context, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.happinessUpgradeUrl, new HashMap<String, Object>(), true, true, callback);
    }

    public <T> void getRewardList(Context context, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.happinessMyRewardsUrl, new HashMap<String, Object>(), true, false, callback);
    }

    public <T> void receiveReward(Context context, Map<String, Object> params, final ApiCallback<T> callback) {
        ApiExecutor.execute(context, ApiUrls.happinessRewardsUrl, params, true, true, callback);
    }
}
