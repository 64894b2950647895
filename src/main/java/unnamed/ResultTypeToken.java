/*
 * Builds a parameterized type from two parts: the result class that GenericTypeUtils finds on the
 * concrete subclass, and the data type given at construction.
 */
package unnamed;

import com.google.gson.internal.$Gson$Types;
import com.dorvizo.casamiel.net.netModel.CommonApiResult;
import com.dorvizo.casamiel.utils.GenericTypeUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ResultTypeToken<T extends CommonApiResult<R>, R> implements ResultTypeProvider<T> {
    private final Type dataType;

    public ResultTypeToken(Type dataType) {
        this.dataType = dataType;
    }

    @Override
    public Type getType() {
        Type resultType = GenericTypeUtils.findResultType(getClass());
        // Any type arguments of the found type are dropped and replaced by dataType alone, with no
        // owner type.
        return $Gson$Types.newParameterizedTypeWithOwner(null, resultType instanceof ParameterizedType ? ((ParameterizedType) resultType).getRawType() : resultType, dataType);
    }
}
