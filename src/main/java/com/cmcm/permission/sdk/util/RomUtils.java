/*
 * Reads system properties and names the ROM from the EMUI version property.
 */
package com.cmcm.permission.sdk.util;

import android.text.TextUtils;

public class RomUtils {
    public static final String ROM_EMUI = "EmotionUI";

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    /**
     * "EmotionUI" on Huawei's ROM, else "".
     */
    public static String getRomName() {
        // Any non-empty EMUI version property means Huawei's ROM.
        if (!TextUtils.isEmpty(get("ro.build.version.emui", ""))) {
            return ROM_EMUI;
        }
        return "";
    }
}
