/*
 * Reads generic type arguments at runtime, mainly the first argument of a class's parameterized
 * superclass, and reduces a Type to a Class by taking raw types and type-variable bounds.
 */
package com.dorvizo.casamiel.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

public class GenericTypeUtils {

    public static Type findResultType(Class<?> clazz) {
        // For class A extends B<List<User>> this returns List<User>; a superclass that is not
        // parameterized throws ClassCastException.
        return ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public static Class<?> findDataType(Class<?> clazz) {
        return getRawClass(findResultType(clazz));
    }

    public static Class<?> getArgumentClass(Type type, int index) {
        // For Map<String, User> index 1 yields User.class; a non-parameterized type returns its
        // own raw class whatever the index.
        if (type instanceof ParameterizedType)
            return getRawClass(((ParameterizedType) type).getActualTypeArguments()[index]);
        return getRawClass(type);
    }

    public static Type getArgumentType(Type type, int index) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[index] : type;
    }

    /**
     * A type variable resolves to its first bound (T extends Number gives Number, unbounded T
     * gives Object); wildcards and generic arrays also fall back to Object.class.
     */
    private static Class<?> getRawClass(Type type) {
        if (type instanceof ParameterizedType)
            return (Class<?>) ((ParameterizedType) type).getRawType();
        if (type instanceof TypeVariable)
            return getRawClass(((TypeVariable<?>) type).getBounds()[0]);
        return type instanceof Class ? (Class<?>) type : Object.class;
    }
}
