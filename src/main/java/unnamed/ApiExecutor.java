/*
 * Sends JSON-encoded API requests and turns their responses into ApiCallback events. execute wraps
 * a callback in an ApiResponseType. executeWithResult checks that the context is alive and that
 * the user is logged in, then builds a CommonApiRequest whose listener runs each body through
 * parseResult. The resulting CommonApiResult's isOk decides between onSuccess and onErrorWithData.
 * parseResult chooses how to parse from the type that ApiResponseType reports. executeWithToken
 * stands apart: it stores a received open token in preferences before passing the raw body on.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dorvizo.casamiel.MyApplication;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.net.netModel.CommonApiResult;
import com.dorvizo.casamiel.net.netModel.OpenTokenBean;
import com.dorvizo.casamiel.utils.ContextAliveUtils;
import com.dorvizo.casamiel.utils.PreferenceHelper;
import com.zhouyou.http.exception.ApiException;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiExecutor {

    /**
     * The empty braces create an anonymous subclass, so ApiResponseType.getType can hand this
     * object's own class to GenericTypeUtils.findResultType.
     */
    public static <T> ApiSubscription execute(Context context, String url, Map<String, Object> params, boolean needLogin, boolean showLoading, final ApiCallback<T> callback) {

        return executeWithResult(context, url, params, needLogin, showLoading, new ApiResponseType<CommonApiResult<T>, T>(callback) {
        });
    }

    public static <T> ApiSubscription executeWithResult(final Context context, String url, Map<String, Object> params, boolean needLogin, boolean showLoading, final ApiResponseType<CommonApiResult<T>, T> responseType) {
        final ApiCallback<T> callback = responseType.getCallback();
        // When the context is no longer alive nothing is sent and null is returned; the callback
        // gets onFinish without any onStart, so callers must not rely on the two being paired.
        if (!ContextAliveUtils.isAlive(context)) {
            if (callback != null)
                callback.onFinish();
            return null;
        }

        // With needLogin set and no logged-in user, the request is dropped: onFinish is delivered,
        // the not-logged-in dialog is shown, and null is returned.
        if (needLogin && !AppCommon.isLoggedIn(context)) {
            if (callback != null)
                callback.onFinish();
            AppCommon.showNotLoggedInDialog(context);
            return null;
        }

        if (showLoading) {
            // The dialog goes to LoadingCallback; the else branch below follows the same flow with
            // StringCallback and no dialog, and its onError does not call super.onError.
            LoadingDialog loadingDialog = AppCommon.createLoadingDialog(context);
            CommonApiRequest request = RequestFactory.newApiRequest(url);
            // Gson writes the map as the request body, so an empty HashMap is sent as {} and a
            // null map as the text null.
            String param = new Gson().toJson(params);
            return request.b(param)
                    .a(new LoadingCallback<String>(loadingDialog) {
                        @Override
                        public void onStart() {
                            super.onStart();
                            if (callback != null)
                                callback.onStart();
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            if (callback != null)
                                callback.onFinish();
                        }

                        @Override
                        public void onError(ApiException e) {
                            super.onError(e);
                            if (callback != null) {
                                // onFinish is called here as well as from onCompleted, so the
                                // error path also ends with onFinish; data is null because no body
                                // was parsed.
                                callback.onErrorWithData(e.getCode(), e.getMessage(),null);
                                callback.onFinish();
                            }
                        }

                        @Override
                        public void onSuccess(String data) {
                            // parseResult never returns null, so isOk is called directly; a
                            // failing code reaches onErrorWithData together with whatever data the
                            // server sent.
                            CommonApiResult<T> apiResult = parseResult(responseType, data);
                            if (callback != null) {
                                if (apiResult.isOk()) {
                                    callback.onSuccess(apiResult.getData());
                                } else {
                                    callback.onErrorWithData(apiResult.getCode(), apiResult.getMsg(),apiResult.getData());
                                }
                            }
                        }
                    });
        } else {
            CommonApiRequest request = RequestFactory.newApiRequest(url);
            String param = new Gson().toJson(params);
            return request.b(param)
                    .a(new StringCallback<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            if (callback != null)
                                callback.onStart();
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            if (callback != null)
                                callback.onFinish();
                        }

                        @Override
                        public void onError(ApiException e) {

                            if (callback != null) {
                                callback.onErrorWithData(e.getCode(), e.getMessage(), null);
                                callback.onFinish();
                            }
                        }

                        @Override
                        public void onSuccess(String data) {
                            CommonApiResult<T> apiResult = parseResult(responseType, data);
                            if (callback != null) {
                                if (apiResult.isOk()) {
                                    callback.onSuccess(apiResult.getData());
                                } else {
                                    callback.onErrorWithData(apiResult.getCode(), apiResult.getMsg(), apiResult.getData());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Builds the CommonApiResult for one body, starting from code -1 so any path that does not
     * fill the result keeps -1. This Gson skips final, transient and static fields and writes
     * nulls.
     */
    private static <T> CommonApiResult<T> parseResult(final ApiResponseType<CommonApiResult<T>, T> responseType, String data) {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).serializeNulls()
                .create();

        Type type = responseType.getType();

        CommonApiResult<T> result = new CommonApiResult<>();
        result.setCode(-1);
        // A parameterized type whose raw class is not a CommonApiResult is rejected with a fixed
        // message and code -1.
        if (type instanceof ParameterizedType && !(CommonApiResult.class.isAssignableFrom((Class<?>) ((ParameterizedType) type).getRawType()))) {
            result.setMsg("ApiResult.class.isAssignableFrom(cls) err!!");
        } else if (type instanceof ParameterizedType) {
            // The first type argument is the result's data type; TypeUtil reduces it and the whole
            // type to classes for the checks below.
            Type lastType = ((ParameterizedType) type).getActualTypeArguments()[0];
            Class lastClaz = TypeUtil.getRawClass(lastType, 0);
            Class dataClz = TypeUtil.getRawClass(type, 0);
            try {
                // List data, or any data class other than String, is parsed by Gson straight into
                // the full parameterized type; Gson gives null for an empty body, which becomes
                // the json is null message.
                if (List.class.isAssignableFrom(dataClz) || !(lastClaz.equals(String.class))) {
                    CommonApiResult<T> parsed = gson.fromJson(data, type);
                    if (parsed == null) {
                        result.setMsg("json is null");
                    } else {
                        result = parsed;
                    }
                } else {
                    // String data: the raw body is the default data with code 0, then a JSON
                    // object body overrides code, data and msg from its code, content and msg
                    // keys. Example: {"code":5,"content":"x","msg":"m"} gives code 5, data x, msg
                    // m; an empty body gives code 0 with the empty string as data.
                    result.setData((T)data);
                    result.setCode(0);
                    if (!TextUtils.isEmpty(data)) {
                        // A body that is not a JSON object throws here after code was set to 0, so
                        // the catch leaves code 0, the raw body as data and the exception message
                        // as msg.
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.has("code")) {
                            result.setCode(jsonObject.getInt("code"));
                        }
                        if (jsonObject.has("content")) {
                            result.setData((T)jsonObject.getString("content"));
                        } else {
                            result.setData((T)data);
                        }
                        if (jsonObject.has("msg")) {
                            result.setMsg(jsonObject.getString("msg"));
                        }
                    }
                }
            }  catch (Exception e) {
                e.printStackTrace();
                result.setMsg(e.getMessage());
            }
        } else {
            // Non-parameterized type: parseJsonInto first splits the body into code, content and
            // msg, filling the default result in place.
            Class claz = TypeUtil.getRawClass(type, 0);
            CommonApiResult result2 = null;
            try {

                // For String data the content text is kept as it is.
                if (claz.equals(String.class)) {
                    result2 = parseJsonInto(data, result);
                    if (result2 == null) {
                        result.setMsg("json is null");
                    } else {
                        result = (CommonApiResult<T>) result2;
                    }
                } else {
                    result2 = parseJsonInto(data, result);
                    if (result2 == null) {
                        result.setMsg("json is null");
                    } else {
                        // For any other class the content text is parsed by Gson into claz; when
                        // data is null only msg is set and code stays as read from the body.
                        if (null != result2.getData()) {
                            result2.setData(gson.fromJson(result2.getData().toString(), claz));
                        }else {
                            result2.setMsg("ApiResult's data is null");
                        }
                        result = (CommonApiResult<T>) result2;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result.setMsg(e.getMessage());
            }
        }

        return result;
    }


    /**
     * Fills result in place from a JSON object body and returns that same object, or null for a
     * null or empty string. Data is the content value as text when present, otherwise the whole
     * body; a code that cannot be read as an int throws JSONException to the caller.
     */
    private static CommonApiResult parseJsonInto(String json, CommonApiResult result) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("code")) {
                result.setCode(jsonObject.getInt("code"));
            }
            if (jsonObject.has("content")) {
                result.setData(jsonObject.getString("content"));
            } else {
                result.setData(json);
            }
            if (jsonObject.has("msg")) {
                result.setMsg(jsonObject.getString("msg"));
            }
            return result;
        }
    }

    /**
     * Sends params as JSON; on success it tries to read the body as an OpenTokenBean, sets
     * lastTime to the current time in milliseconds and saves it as JSON through PreferenceHelper
     * before handing the raw body to callback.
     */
    public static ApiSubscription executeWithToken(String url, Map<String, Object> params, boolean cache, RawCallback<String> callback) {
        return com.zhouyou.http.b.d(url)
                .b(new Gson().toJson(params))
                .d(cache).a(new RawCallback<String>() {
                    @Override
                    public void onStart() {
                        if (callback != null)
                            callback.onStart();
                    }

                    @Override
                    public void onCompleted() {
                        if (callback != null)
                            callback.onCompleted();
                    }

                    @Override
                    public void onError(ApiException e) {
                        if (callback != null) {
                            // The error is forwarded and onCompleted is then called explicitly, so
                            // the caller's completion handling also runs on failure.
                            callback.onError(e);
                            callback.onCompleted();
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        // A body Gson cannot parse is only logged; the raw string still reaches
                        // callback.onSuccess.
                        try {
                            OpenTokenBean openTokenBean = new Gson().fromJson(s, OpenTokenBean.class);
                            openTokenBean.setLastTime(System.currentTimeMillis());
                            String jsonString = new Gson().toJson(openTokenBean);
                            PreferenceHelper.getInstance(MyApplication.getInstance()).setOpenToken(jsonString);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (callback != null)
                            try {
                                // An exception thrown by the caller's onSuccess is converted with
                                // ApiException.handleException and delivered to its onError, with
                                // no further onCompleted.
                                callback.onSuccess(s);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onError(ApiException.handleException(e));
                            }
                    }

        });
    }
}
