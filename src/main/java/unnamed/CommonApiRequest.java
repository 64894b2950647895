package unnamed;

import com.dorvizo.casamiel.net.netModel.CommonApiResult;
import com.zhouyou.http.request.f;

import java.lang.reflect.Type;

import io.reactivex.Observable;

/**
 * Each override passes an anonymous subclass parameterized with CommonApiResult<T>, so the generic
 * arguments stay readable at runtime.
 */
public class CommonApiRequest extends f {

    public CommonApiRequest(String url) {
        super(url);
    }

    @Override
    public <T> Observable<T> a(final Type type) {

        return super.a(new ResultTypeToken<CommonApiResult<T>, T>(type) {
        });
    }

    @Override
    public <T> Observable<T> a(final Class<T> clazz) {
        return super.a(new ResultTypeToken<CommonApiResult<T>, T>(clazz) {
        });
    }

    @Override
    public <T> ApiSubscription a(final RawCallback<T> callback) {
        return super.a(new CallbackAdapter<CommonApiResult<T>, T>(callback) {});
    }
}
