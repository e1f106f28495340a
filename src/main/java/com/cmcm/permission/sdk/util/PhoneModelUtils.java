/*
 * Tells Huawei EMUI and Xiaomi MIUI versions apart by the text of two system properties. A
 * property that cannot be read becomes "", which matches none of the checks, so every method
 * returns false on other ROMs.
 */
package com.cmcm.permission.sdk.util;

/**
 * ROM versions read from system properties.
 */
public class PhoneModelUtils {
    private static final String KEY_EMUI = "ro.build.version.emui";
    private static final String KEY_MIUI = "ro.miui.ui.version.name";

    private static boolean emuiStartsWith(String prefix) {
        // Prefix match, so "EmotionUI_3.1" counts as EMUI 3.
        return SystemProperties.get(KEY_EMUI, "").startsWith(prefix);
    }

    private static String miui() {
        return SystemProperties.get(KEY_MIUI, "");
    }

    public static boolean isEMUI2() {
        return emuiStartsWith("EmotionUI_2");
    }

    public static boolean isEMUI3() {
        return emuiStartsWith("EmotionUI_3");
    }

    public static boolean isEMUI4x() {
        return emuiStartsWith("EmotionUI_4");
    }

    /**
     * MIUI below V8.
     */
    public static boolean isMiui() {
        String version = miui();
        // The whole value must be "V" and one digit 1 to 7, in any case: "V7" passes, while "V8",
        // "V10" and "V7.5" fail.
        return version.matches("(?i)V[1-7]");
    }

    public static boolean isMiuiV5() {
        return "V5".equalsIgnoreCase(miui());
    }

    public static boolean isSingleMiuiV6or7() {
        // Exact match of either value, ignoring case.
        return "V6".equalsIgnoreCase(miui()) || "V7".equalsIgnoreCase(miui());
    }

    public static boolean isMiuiV8() {
        return "V8".equalsIgnoreCase(miui());
    }

    public static boolean isMiuiV9() {
        return "V9".equalsIgnoreCase(miui());
    }
}
