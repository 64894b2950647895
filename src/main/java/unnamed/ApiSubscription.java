/*
 * Names RxJava's Disposable under this package's own type without adding members.
 */
package unnamed;

import io.reactivex.disposables.Disposable;

public interface ApiSubscription extends Disposable {
}
