/*
 * Static alias that forwards a type and index to GenericTypeUtils.getArgumentClass unchanged.
 */
package unnamed;

import com.dorvizo.casamiel.utils.GenericTypeUtils;

import java.lang.reflect.Type;

public class TypeUtil {

    public static Class<?> getRawClass(Type type, int index) {
        return GenericTypeUtils.getArgumentClass(type, index);
    }
}
