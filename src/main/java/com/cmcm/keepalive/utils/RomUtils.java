package com.cmcm.keepalive.utils;

public class RomUtils {
    public static String getRomName() {
        return com.cmcm.permission.sdk.util.RomUtils.getRomName();
    }
}
