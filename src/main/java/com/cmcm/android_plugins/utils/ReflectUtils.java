package com.cmcm.android_plugins.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection look-ups that never throw: a member that is not declared gives null.
 */
public class ReflectUtils {

    public static Field getField(Class<?> clazz, String name) {
        try {
            return clazz.getDeclaredField(name);
        } catch (Exception e) {
            return null;
        }
    }

    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            return clazz.getDeclaredMethod(name, parameterTypes);
        } catch (Exception e) {
            return null;
        }
    }
}
