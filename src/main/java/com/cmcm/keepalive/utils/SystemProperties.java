package com.cmcm.keepalive.utils;

public class SystemProperties {
    public static String get(String key, String def) {
        return com.cmcm.permission.sdk.util.SystemProperties.get(key, def);
    }
}
