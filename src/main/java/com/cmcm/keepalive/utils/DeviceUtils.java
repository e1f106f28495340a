/*
 * Static checks that name a device, brand or ROM from Build fields, system properties and the
 * first line of /proc/version. getVersion gathers kernel version, release, model and display into
 * one array, and the Huawei and Oppo model checks read from it. The ROM checks split property
 * strings into numbers and compare them. Most of them return false when a string has an unexpected
 * shape or a parse throws. isNote3 computes its answer once and keeps it in a static field.
 */
package com.cmcm.keepalive.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 一些手机的判断
 * 
 */
public class DeviceUtils {

    /**
     * MODEL and MANUFACTURER are lowercased once, at class load. Checks that use them compare
     * against lowercase text or ignore case.
     */
    private static final String MODEL = android.os.Build.MODEL.toLowerCase();
    private static final String MANUFACTURER = android.os.Build.MANUFACTURER.toLowerCase();
    /**
     * Null until isNote3 first runs. After that it holds the cached answer.
     */
    private static Boolean      sIsNote3 = null;

    public static boolean isGTP1000() {
        return MODEL.equalsIgnoreCase("gt-p1000");
    }

    public static boolean isZTEU985() {
        return MANUFACTURER.equals("zte") && MODEL.contains("zte u985");
    }

    public static boolean isGtS5830i() {
        return MODEL.equalsIgnoreCase("gt-s5830i");
    }

    public static boolean isNexus5() {
        String model = android.os.Build.MODEL;
        return (model != null && model.equalsIgnoreCase("Nexus 5"));
    }

    public static boolean isSamsung() {
        return MANUFACTURER.contains("samsung"); //$NON-NLS-1$
    }

    public static boolean isGioneeE6() {
        String model = android.os.Build.MODEL;
        String brand = android.os.Build.BRAND;
        return (model != null && model.equalsIgnoreCase("E6") && brand != null && brand.equalsIgnoreCase("GiONEE"));
    }

    public static boolean isGioneeX817() {
        String model = android.os.Build.MODEL;
        String brand = android.os.Build.BRAND;
        return (model != null && model.equalsIgnoreCase("X817") && brand != null && brand.equalsIgnoreCase("GiONEE"));
    }

    public static boolean isNote3() {
        if( sIsNote3 == null ) {
            // matches() must cover the whole string. (?i) ignores case, so "sm-n9005" passes
            // through the SM-N900 prefix and the .* tail.
            sIsNote3 = MODEL.matches( "(?i)(SM-N900|SM-N750).*" );
        }
        return sIsNote3;
    }

    public static boolean isHTC() {
        return android.os.Build.BRAND.toLowerCase().contains("htc");
    }

    public static String[] getVersion() {
        // The slots are filled in order inside the try. If reading /proc/version throws, that slot
        // and every later slot keep the text "null".
        String[] version = { "null", "null", "null", "null" };
        try {
            FileReader fr = new FileReader("/proc/version");
            BufferedReader in = new BufferedReader(fr, 8192);

            // kernel version
            String procVersionStr = in.readLine();

            // The kernel line reads like "Linux version 3.10.49 (...)". The third whitespace
            // token, here "3.10.49", becomes version[0].
            String kernelVersionList[] = procVersionStr.split("\\s+");
            if (kernelVersionList.length > 2) {
                version[0] = kernelVersionList[2];
            }

            in.close();

            version[1] = android.os.Build.VERSION.RELEASE;

            version[2] = android.os.Build.MODEL;

            version[3] = android.os.Build.DISPLAY;
        } catch (Exception e) {
        }

        return version;
    }

    public static boolean checkIsShowHuaweiLayout() {
        String[] version = DeviceUtils.getVersion();
        String temp[];
        String buffer = "";
        // version[2] is Build.MODEL. If getVersion failed it holds "null" and does not match.
        if (version[2].toLowerCase().contains("huawei")) {
            buffer = version[0];
            // For a kernel version of "2.6.35", temp[0] is "2", which parses to 2 and returns
            // true.
            temp = buffer.split("\\.");
            if (temp != null && temp.length > 0) {
                int k = Integer.parseInt(temp[0]);
                if (k == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns whether device is Huawei or not.
     * 
     * @return
     */
    public static boolean isHuawei() {
        String man = android.os.Build.MANUFACTURER.toLowerCase();
        try {
            String[] version = DeviceUtils.getVersion();
            // The model is checked first, then for a manufacturer exactly equal to "huawei". If
            // anything throws, the catch falls back to a substring test on the manufacturer.
            if (version[2].toLowerCase().contains("huawei")) {
                return true;
            }
            if (man == null) {
                return false;
            }
            if (man.equalsIgnoreCase("huawei")) {
                return true;
            }
        } catch (Exception e) {
            if (man.contains("huawei")) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 华为p6 huawei p6-u06
     * @return
     */
    public static boolean isHuaweiP6() {
        if (isHuawei() && MODEL.equalsIgnoreCase("huawei p6-u06")) {
            return true;
        }
        return false;
    }

    public static boolean isOppo() {
        return android.os.Build.BRAND.toLowerCase().contains("oppo");
    }

    public static boolean isMoto() {
        return android.os.Build.BRAND.toLowerCase().contains("moto");
    }

    public static boolean isOnePlus() {
        return android.os.Build.BRAND.toLowerCase().contains("oneplus");
    }

    public static boolean isOppoColor2_0Version() {
        String[] v = getVersion();
        if (v == null || v.length < 3) {
            return false;
        }
        // Needs brand oppo plus a model, taken from version[2], that contains "x9007".
        return isOppo() && v[2].toLowerCase().contains("x9007");
    }

    /**
     * EMUI2.3
     *
     * @return
     */
    public static boolean isEMUI23() {
        // When the property is absent the default comes back. It never equals the expected label,
        // so the result is false.
        String val = SystemProperties.get("ro.build.version.emui", "unkonw");
        return val != null && val.equalsIgnoreCase("EmotionUI_2.3");
    }

    /**
     * 华为EMUI3.0
     * @return
     */
    public static boolean isEMUI30() {
        String val = SystemProperties.get("ro.build.version.emui", "unkonw");
        return val != null && val.equalsIgnoreCase("EmotionUI_3.0");
    }

    /**
     * 华为EMUI3.1
     * @return
     */
    public static boolean isEMUI31() {
        String val = SystemProperties.get("ro.build.version.emui", "unkonw");
        return val != null && val.equalsIgnoreCase("EmotionUI_3.1");
    }

    public static boolean isXiaoMiLowVersion() {
        String model = android.os.Build.MODEL;
        return (model != null && (model.equalsIgnoreCase("MI 2") || model.equalsIgnoreCase("MI 2A")));
    }

    public static boolean isVivo() {
        return android.os.Build.BRAND.toLowerCase().contains("vivo");
    }

    public static boolean isAboveColoerOSV3() {
        String val = SystemProperties.get("ro.build.version.opporom", "unkonw");
        String model = android.os.Build.BRAND;
        if (val != null && model != null) {
            if (!model.toLowerCase().equalsIgnoreCase("oppo")) {
                return false;
            }
            // "V3.0.0" splits into ["V3","0","0"]. "V3" loses its "V", parses to 3, and 3 >= 3
            // returns true. The default text does not start with "v", so it returns false.
            String temp[] = val.split("\\.");
            if (temp.length < 1 || !temp[0].toLowerCase().startsWith("v")) {
                return false;
            }

            int colorVersion = 0;
            // A bare "V" leaves no digits to parse.
            if (temp[0].length() < 2) {
                return false;
            }

            try {
                colorVersion = Integer.parseInt(temp[0].substring(1, temp[0].length()));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (colorVersion >= 3) {
                return true;
            }
        }
        return false;
    }

    public static boolean isColorOsV3_0() {
        String val = SystemProperties.get("ro.build.version.opporom", "unkonw");
        String model = android.os.Build.BRAND;
        if (val != null && model != null) {
            if (!model.toLowerCase().equalsIgnoreCase("oppo")) {
                return false;
            }
            String temp[] = val.split("\\.");
            if (temp.length < 1 || !temp[0].toLowerCase().startsWith("v")) {
                return false;
            }

            int colorVersionMajor = 0;
            int colorVersionMinor = 0;

            if (temp[0].length() < 2) {
                return false;
            }

            try {
                colorVersionMajor = Integer.parseInt(temp[0].substring(1, temp[0].length()));
                // A value such as "V3" with no dot has no temp[1]. The index error is caught and
                // false is returned.
                colorVersionMinor = Integer.parseInt(temp[1]);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (colorVersionMajor == 3 && colorVersionMinor == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Vivo FunTouchOS 2.5 or above
     * @return
     */
    public static boolean isAboveFunTouchOSV2_5() {
        try {
            String val = SystemProperties.get("ro.vivo.rom.version", "unkonw");
            // Rom_x.x.x.x_xxxxxxxx  ro.vivo.rom.version
            String brand = android.os.Build.BRAND;
            if (val != null && brand != null) {
                if (!brand.toLowerCase().equalsIgnoreCase("vivo")) {
                    return false;
                }
                String temp[] = val.split("\\_");

                if (temp.length < 2 || !temp[0].toLowerCase().startsWith("rom")) {
                    return false;
                }
                String romVerStr = temp[1];
                // X.X.X.X
                String version[] = romVerStr.split("\\.");

                if (version.length < 2) {
                    return false;
                }

                int major = Integer.parseInt(version[0]);
                int minor = Integer.parseInt(version[1]);

                // Any major above 2 passes whatever the minor, so 3.0 returns true and 2.4 returns
                // false.
                if (major < 2 || (major == 2 && minor < 5)) {
                    return false;
                }

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Vivo FunTouchOS 4.0
     * @return
     */
    public static boolean isFunTouchOSV4_0() {
        try {
            String val = SystemProperties.get("ro.vivo.rom.version", "unkonw");
            // Rom_x.x.x.x_xxxxxxxx  ro.vivo.rom.version
            String model = android.os.Build.BRAND;
            if (val != null && model != null) {
                if (!model.toLowerCase().equalsIgnoreCase("vivo")) {
                    return false;
                }
                String temp[] = val.split("\\_");

                if (temp.length < 2 || !temp[0].toLowerCase().startsWith("rom")) {
                    return false;
                }
                String romVerStr = temp[1];
                // X.X.X.X
                String version[] = romVerStr.split("\\.");

                if (version.length < 2) {
                    return false;
                }

                int major = Integer.parseInt(version[0]);
                int minor = Integer.parseInt(version[1]);

                // Only exactly 4.0 matches. Both 4.1 and 3.0 return false.
                if (major == 4 && minor == 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public static boolean isSonyAbove7() {
        // VERSION_CODES.N is API level 24, which is Android 7.0.
        if (android.os.Build.BRAND.equalsIgnoreCase("sony") && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return true;
        }
        return false;
    }

    /**
     * Meizu
     * @return
     */
    public static boolean isMeizu() {
        String brand = android.os.Build.BRAND;
        if (brand == null) {
            return false;
        }

        // This is an exact match on the lowercased brand, while several other brand checks use
        // contains.
        return brand.toLowerCase().equals("meizu");
    }

    /**
     * m5 note
     * @return
     */
    public static boolean isM5Note() {
        String brand = Build.BRAND;
        if (brand == null) {
            return false;
        }
        else {
            return brand.toLowerCase().equals("m5 note");
        }
    }

    /**
     * 是否是华为EMUI界面，不限版本
     * @return 是 true,否false
     */
    public static boolean isEMUI() {
        // TextUtils.equals returns false when the ROM name is null.
        return TextUtils.equals(RomUtils.getRomName(), "EmotionUI");
    }

    /**
     *  oppo A31
     */
    public static boolean isOppoA31() {
        String brand = android.os.Build.MODEL;
        if (brand == null) {
            return false;
        } else {
            // Build.MODEL is compared here, lowercased, against "a31".
            return brand.toLowerCase().equals("a31");
        }
    }
}
