/*
 * ApiCallback with empty onStart and onFinish, leaving only onSuccess and onError to implement.
 */
package unnamed;

public abstract class SimpleApiCallback<T> extends ApiCallback<T>{

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
