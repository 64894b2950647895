/*
 * Exposes a reflective Type describing T; ResultTypeToken implements it.
 */
package unnamed;

import java.lang.reflect.Type;

public interface ResultTypeProvider<T> {

    Type getType();
}
