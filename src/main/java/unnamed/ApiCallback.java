/*
 * Base callback through which ApiExecutor reports a request, with the result and data types read
 * reflectively from the concrete subclass.
 */
package unnamed;

import com.dorvizo.casamiel.utils.GenericTypeUtils;

import java.lang.reflect.Type;

public abstract class ApiCallback<T> implements TypeProvider<T>{

    public abstract void onFinish();

    public abstract void onStart();

    /**
     * By default the server's data is dropped and only code and message reach onError; override
     * this to see data sent with a failing code.
     */
    public void onErrorWithData(int errCode, String msg, T data){
        onError(errCode, msg);
    }

    public abstract void onError(int errCode, String msg);

    public abstract void onSuccess(T t);

    @Override
    public Type getResultType() {
        return GenericTypeUtils.findResultType(getClass());
    }

    public Type getDataType() {
        return GenericTypeUtils.findDataType(getClass());
    }
}
