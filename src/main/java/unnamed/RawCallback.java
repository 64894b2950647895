/*
 * Request callbacks for start, completion, an ApiException failure and a typed success.
 */
package unnamed;

import com.zhouyou.http.exception.ApiException;

public abstract class RawCallback<T> {

    public abstract void onStart();

    public abstract void onCompleted();

    public abstract void onError(ApiException e);

    public abstract void onSuccess(T t);
}
