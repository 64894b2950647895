/*
 * RawCallback with empty start and completion hooks, leaving subclasses to implement only onError
 * and onSuccess.
 */
package unnamed;

public abstract class StringCallback<T> extends RawCallback<T> {

    @Override
    public void onStart() {
    }

    @Override
    public void onCompleted() {
    }
}
