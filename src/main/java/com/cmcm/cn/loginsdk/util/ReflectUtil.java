/*
 * Calls a public method by name through reflection and turns any failure into an unchecked
 * exception.
 */
package com.cmcm.cn.loginsdk.util;

import java.lang.reflect.Method;

public class ReflectUtil {
    /**
     * Calls target's method by name; any failure is an IllegalArgumentException.
     */
    public static <T> T invoke(String methodName, Object target, Class<T> returnType, Class<?>[] parameterTypes,
                               Object[] args) {
        try {
            // getMethod finds only public methods, declared or inherited, on the target's runtime
            // class. Null parameter types or null args mean the method takes no arguments.
            Method method = target.getClass().getMethod(methodName, parameterTypes == null ? new Class<?>[0] : parameterTypes);
            method.setAccessible(true);
            // cast throws when the result has another type, and that is also reported as
            // IllegalArgumentException.
            return returnType.cast(method.invoke(target, args == null ? new Object[0] : args));
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot call " + methodName, e);
        }
    }
}
