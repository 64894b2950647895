/*
 * Carries an ApiCallback and works out the Gson type that ApiExecutor.parseResult parses a
 * response into: the raw result class found from this object's class, parameterized with a data
 * type taken from the callback.
 */
package unnamed;

import com.google.gson.internal.$Gson$Types;
import com.dorvizo.casamiel.net.netModel.CommonApiResult;
import com.dorvizo.casamiel.utils.GenericTypeUtils;
import com.zhouyou.http.cache.model.CacheResult;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public abstract class ApiResponseType<T extends CommonApiResult<R>, R> implements ResultTypeProvider<T> {
    ApiCallback<R> callback;

    public ApiResponseType(ApiCallback<R> callback) {
        this.callback = callback;
    }

    public ApiCallback getCallback() {
        return callback;
    }

    @Override
    public Type getType() {
        Type respDataType = null;
        if (callback != null) {
            // List or Map data keeps the callback's full result type, so element and value types
            // reach Gson; CacheResult keeps the result type's first argument type; any other data
            // type is reduced to a class.
            if (List.class.isAssignableFrom(GenericTypeUtils.getArgumentClass(callback.getDataType(), 0))
                    || Map.class.isAssignableFrom(GenericTypeUtils.getArgumentClass(callback.getDataType(), 0))) {
                respDataType = callback.getResultType();
            } else if (CacheResult.class.isAssignableFrom(GenericTypeUtils.getArgumentClass(callback.getDataType(), 0))) {
                respDataType = GenericTypeUtils.getArgumentType(callback.getResultType(), 0);
            } else
                respDataType = GenericTypeUtils.getArgumentClass(callback.getResultType(), 0);
        }
        // Without a callback, or when no data type is found, the body type falls back to OkHttp's
        // ResponseBody.
        if (respDataType == null)
            respDataType = ResponseBody.class;

        Type resultType = GenericTypeUtils.findResultType(getClass());

        // The owner is null and a parameterized result type contributes only its raw type, so the
        // result is always a one-argument parameterized type, such as CommonApiResult of the
        // chosen data type.
        return $Gson$Types.newParameterizedTypeWithOwner(null, resultType instanceof ParameterizedType ? ((ParameterizedType) resultType).getRawType() : resultType, respDataType);
    }
}
