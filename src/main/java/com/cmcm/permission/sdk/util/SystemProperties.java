package com.cmcm.permission.sdk.util;

import android.content.Context;

import com.cmcm.permission.sdk.util.manufacturer.VivoHelper;

import java.lang.reflect.Method;

/**
 * Reads the hidden android.os.SystemProperties through reflection.
 */
public class SystemProperties {

    /**
     * The property's value, or def when it cannot be read.
     */
    public static String get(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            return (String) method.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * This app's version code.
     */
    public static int getCurrentVersion(Context context) {
        return VivoHelper.getVersionCode(context, context.getPackageName());
    }
}
