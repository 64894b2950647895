/*
 * Resolves the result type from the callback's runtime class through GenericTypeUtils, hands it to
 * ResultTypeToken, and keeps the callback for getCallback.
 */
package unnamed;

import com.dorvizo.casamiel.net.netModel.CommonApiResult;
import com.dorvizo.casamiel.utils.GenericTypeUtils;

public abstract class CallbackAdapter<T extends CommonApiResult<R>, R> extends ResultTypeToken<T, R> {
    private final RawCallback<R> callback;

    public CallbackAdapter(RawCallback<R> callback) {
        super(GenericTypeUtils.findResultType(callback.getClass()));
        this.callback = callback;
    }

    public RawCallback<R> getCallback() {
        return callback;
    }
}
