package com.bytedance.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Device checks run against Build fields cached once in lowercase. Every contains() and set lookup
 * compares against these lowercase copies, so new model constants and set entries must be
 * lowercase.
 */
public class DeviceUtils {
    private static final String ASUS_ZEN_2 = "z00d";
    private static final String ASUS_ZEN_C = "asus_z007";

    private static final String LG_SPIRITE = "h440y";

    /**
     * 用户手机mode（使用小写）
     */
    private static final String MODEL = Build.MODEL.toLowerCase();

    /**
     * 用户手机manufacturer（使用小写）
     */
    private static final String MANUFACTURER = Build.MANUFACTURER.toLowerCase();

    /**
     * 用户手机brand（使用小写）
     */
    private static final String BRAND = Build.BRAND.toLowerCase();

    /**
     * uuid的长度
     */
    private static final int UUID_LENGTH = 32;

    private static final String SAMS5_PREFIX = "sm-g900";

    public static final String SAMNOTE5_PREFIX = "sm-n920";

    public static final String SAMS6_PREFIX = "sm-g920";

    public static final String SAMS6_EDGE_PREFIX = "sm-g925";

    public static final String SAMS6_EDGE_PLUS_PREFIX = "sm-g928";

    public static final String SAMA8_PREFIX = "sm-a800";

    public static final String SAMA5_PREFIX = "sm-a510";
    
    public static final String SAMA7_PREFIX = "sm-a570";

    public static final String SAMA9_PREFIX = "sm-a900";

    public static final String HTC_A9_PREFIX = "htc_a9";

    public static final String HTC_A9_TYPE2_PREFIX = "htc one a9";

    public static final String HTC_A9_TYPE3_PREFIX = "2pq93";

    public static final String NEXUS_6P = "nexus 6p";

    public static final String NEXUS_9 = "nexus 9";

    public static final String NEXUS_5X = "nexus 5x";

    public static final String GTI9100G = "gt-i9100g";

    private static Boolean sIsNote3;

    /**
     * 判断是否GT-P1000
     *
     * @return boolean
     */
    public static boolean isGTP1000() {
        return MODEL.equalsIgnoreCase("GT-P1000");
    }

    /**
     * 判断是否中兴U985
     *
     * @return boolean
     */
    public static boolean isZTEU985() {
        return MANUFACTURER.equals("zte")
                && MODEL.contains("zte u985");
    }

    /**
     * 判断是否GT-S5830i
     *
     * @return boolean
     */
    public static boolean isGtS5830i() {
        return MODEL.equalsIgnoreCase("GT-S5830i");
    }

    public static boolean isNexus5() {
        return MODEL.equalsIgnoreCase("nexus 5");
    }

    public static boolean isNexus6() {
        return MODEL.equalsIgnoreCase("nexus 6");
    }

    public static boolean isNexus5X() {
        return MODEL.equalsIgnoreCase("nexus 5X");
    }

    public static boolean isNote3() {
        // MODEL never changes after class load, so the regex runs once. Concurrent first calls may
        // both compute it, with the same result. The trailing ".*" makes matches() act as a prefix
        // test.
        if (sIsNote3 == null) {
            sIsNote3 = MODEL.matches("(?i)(SM-N900|SM-N750).*");
        }
        return sIsNote3;
    }

    /**
     * A match on any one listed manufacturer or model is enough. The order of the checks does not
     * change the result.
     */
    public static boolean isSB() {
        if (MANUFACTURER.contains("spreadtrum")) { // 展讯芯片
            return true;
        }
        if (MANUFACTURER.contains("zte") || MODEL.contains("zte")) { // 中兴
            return true;
        }
        if (MANUFACTURER.contains("samsung")
                && MODEL.contains("gt-s7568")) { // Samsung Galaxy S Duo
            return true;
        }

        if (MANUFACTURER.contains("alps") && MODEL.contains("r811")) { // alps R811
            return true;
        }

        if (MANUFACTURER.contains("samsung")
                && MODEL.contains("gt-s75")) { // Samsung Galaxy S3 Duos   GT-S7560/GT-S7562
            return true;
        }


        if (MANUFACTURER.contains("k-touch") && MODEL.contains("e806")) { // 天语 e806
            return true;
        }

        if (MANUFACTURER.contains("amoi") && MODEL.contains("n821")) { // 夏新 n821
            return true;
        }

        return false;
    }

    public static boolean isSamsungS5() {
        return MODEL.contains(SAMS5_PREFIX);
    }

    public static boolean isSamsungS6() {
        return MODEL.contains(SAMS6_PREFIX);
    }

    public static boolean isSamsungS6Edge() {
        return MODEL.contains(SAMS6_EDGE_PREFIX);
    }

    public static boolean isSamsungNote5() {
        return MODEL.contains(SAMNOTE5_PREFIX);

    }

    public static boolean isSamsungS6EdgePlus() {
        return MODEL.contains(SAMS6_EDGE_PLUS_PREFIX);
    }

    public static boolean isSamsungA8() {
        return MODEL.contains(SAMA8_PREFIX);
    }

    public static boolean isSamsungA5() {
        return MODEL.contains(SAMA5_PREFIX);
    }

    public static boolean isSamsungA7() {
        return MODEL.contains(SAMA7_PREFIX);
    }
    
    public static boolean isSamsungA9() {
        return MODEL.contains(SAMA9_PREFIX);
    }

    public static boolean isHTC() {
        return BRAND.contains("htc");
    }

    public static boolean isHTCA9() {
        return MODEL.contains(HTC_A9_PREFIX) || MODEL.contains(HTC_A9_TYPE2_PREFIX)
                || MODEL.contains(HTC_A9_TYPE3_PREFIX);
    }

    public static boolean isNexus6P() {
        return MODEL.contains(NEXUS_6P);
    }

    public static boolean isHuawei() {
        return MODEL.contains("huawei") || isHuaweiMate8() || isHuaweiHonor7()
                || isHuaweiP7();
    }

    /**
     * Entries must equal the whole lowercase model. The getter hands out this same mutable set, so
     * changes made through it alter isHuaweiMate8.
     */
    private static final HashSet<String> sHuaweiMate8List = new HashSet<String>(Arrays.asList("huawei nxt-al10", "huawei nxt-l29", "nxt-dl00", "nxt-cl00", "nxt-tl00"));

    public static HashSet<String> getHuaweiMate8List() {
        return sHuaweiMate8List;
    }

    public static boolean isHuaweiMate8() {
        return sHuaweiMate8List.contains(MODEL);
    }

    private static final HashSet<String> sHuaweiHonor7List = new HashSet<String>(Arrays.asList("plk-l01", "plk-al10", "plk-tl01h", "plk-tl00h", "ath-tl00h", "plk-ul00", "plk-cl00"));

    public static HashSet<String> getHuaweiHonor7List() {
        return sHuaweiHonor7List;
    }

    public static boolean isHuaweiHonor7() {
        return sHuaweiHonor7List.contains(MODEL);
    }

    public static boolean isHuaweiP7() {
        // True for any model containing "p7" whatever the maker, and for every Huawei
        // manufacturer, so isHuawei is also true on all of those.
        return MANUFACTURER.contains("huawei") || MODEL.contains("p7");
    }

    public static boolean isLG() {
        return BRAND.contains("lge");
    }

    public static boolean isAsus() {
        return BRAND.equalsIgnoreCase("asus");
    }

    /**
     * 获取MNC号.
     *
     * @param context 上下文
     * @return mnc号
     */
    public static String getMNC(Context context) {
        if (context == null) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String sim = tm.getSimOperator();
        // 用判断，避免出错
        if (sim == null || sim.length() < 5) {
            return null;
        }
        // The SIM operator string is the MCC followed by the MNC. Characters 3 and 4 are taken, so
        // "46001" gives "01" and a third MNC digit is dropped. Shorter strings return null.
        return sim.substring(3, 5);
    }

    /**
     * 获取IMSI
     */
    public static String getImsi(Context context) {
        if (context == null) {
            return null;
        }
        String str = getUUID(context);
        int length = 0;
        if (str != null) {
            length = str.length();
        }
        StringBuilder builder = new StringBuilder();
        // getUUID already returns at least UUID_LENGTH characters, so this loop runs zero times
        // and the result equals getUUID's.
        for (int i = 0; i < UUID_LENGTH - length; i++) {
            builder.append('0');
        }
        if (str != null) {
            builder.append(str);
        }
        return builder.toString();
    }

    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String IMEI = "";
        try {
            // Throws without the phone-state permission. Every failure and a null id end as "", so
            // the result is never null.
            IMEI = tm.getDeviceId();
        } catch (SecurityException sec) {
            // can't use IMEI
        } catch (Throwable t) {
        }
        return IMEI == null ? "" : IMEI;
    }

    public static String GetAndroidID(Context context) {
        try {
            // Only exceptions map to "". A missing setting can still come back as null, which
            // getUUID pads as empty.
            return Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        } catch (Throwable ignore) {
            return "";
        }
    }

    public static String getUUID(Context context) {
        if (context == null)
            return null;
        String androidId = GetAndroidID(context);
        return getUUID(androidId);
    }

    public static int getAndroidID_lastone(Context context) {
        int result = 0;
        String androidId = GetAndroidID(context);
        if (androidId != null && androidId.length() > 0) {
            try {
                String lastone = androidId.substring(androidId.length() - 1);
                // The last character is read as a hex digit, giving 0 to 15, so an id ending in
                // "f" gives 15. A non-hex last character, an empty id or a null id all give 0.
                result = Integer.parseInt(lastone, 16);
            } catch (Exception e) {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Left-pads with '0' to UUID_LENGTH characters. A null input gives 32 zeros, and a longer
     * input is returned unchanged. A 16-character id gets 16 leading zeros.
     */
    private static String getUUID(String androidId) {
        int length = 0;
        if (androidId != null) {
            length = androidId.length();
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < UUID_LENGTH - length; i++) {
            builder.append('0');
        }
        if (androidId != null) {
            builder.append(androidId);
        }
        return builder.toString();
    }

    /**
     * 获取MCC号.
     *
     * @param context 上下文
     * @return mcc号
     */
    public static String getMCC(Context context) {
        if (context == null) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String sim = tm.getSimOperator();
        // 用判断，避免出错
        if (sim == null || sim.length() < 3) {
            return null;
        }
        // The first three characters are the MCC, so "46001" gives "460".
        return sim.substring(0, 3);
    }

    public static String getModel() {
        return MODEL;
    }

    public static boolean isMeizu() {
        // A parse failure also yields -1, so a Flyme build with an unreadable display string
        // counts as not Meizu.
        return -1 != getFlymeVersion();
    }

    public static boolean isUpFlyme45() {
        // 45 stands for version 4.5. The -1 sentinel is always below it.
        return getFlymeVersion() >= 45;
    }


    /**
     * Returns -1 when Build.DISPLAY is empty or lacks "flyme" in any case. Otherwise it returns
     * the two-digit version read below.
     */
    private static int getFlymeVersion() {
        int value = -1;
        String displayId = Build.DISPLAY;
        //* M9D78K Flyme OS 4.5.0.3A 则提取 45
        if (!TextUtils.isEmpty(displayId) && displayId.toLowerCase().contains("flyme")) {
            String temp = displayId.replace(" ", "");
            try {
                String[] tempList = temp.toLowerCase().split("\\.");
                // With no dot there is no second digit to read, so the build counts as not Flyme.
                if (2 > tempList.length) {
                    return -1;
                }

                value = Integer.valueOf(tempList[0].substring(tempList[0].length() - 1)) * 10 + Integer.valueOf(tempList[1].substring(0, 1));
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return value;
    }

    public static boolean isOppo() {
        return Build.BRAND.toLowerCase().contains("oppo");
    }

    public static boolean isLessThanJellyBean() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isLetvx500() {
        return MODEL.equalsIgnoreCase("LETV X500");
    }

    public static boolean isRedmiNote3() {
        return MODEL.equalsIgnoreCase("Redmi Note 3");
    }

    public static boolean isVivoV3() {
        return MODEL.equalsIgnoreCase("vivo V3");
    }

    public static boolean isHuaweiKiwtl00h() {
        return MODEL.equalsIgnoreCase("kiw-tl00h");
    }

    private static final HashSet<String> sG3DeviceModelList = new HashSet<String>(
            Arrays.asList("lg-d850", "lg-d851", "lg-ls990", "lg-vs985", "lg-us990",
                    "lg-as985", "lg-f400l", "lg-f400k", "lg-f400s",
                    "lg-d852",  "lg-d852g",
                    "lg-d855", "lg-d855ar", "lg-d855p", "lg-d855k", "lg-d855tr",
                    "lg-d858",  "lg-859"
                      ));

    private static final HashSet<String> sLGGPro2List =
            new HashSet<String>(Arrays.asList("d838", "lg-f350", "lgf350", "lg f350"));

    private static final HashSet<String> sLGLeonList =
            new HashSet<String>(Arrays.asList("lg-h320", "lg-h340", "lg-h324", "lg-h326"));

    /**
     * 判断设备是否具备电话功能
     *
     * @return boolean 电话类型不为 NONE 时返回true，否则返回false
     */
    public static boolean isPhoneDevice(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            int type = telMgr.getPhoneType();
            // Any exception from the telephony call is also reported as not a phone.
            if (type == TelephonyManager.PHONE_TYPE_NONE) {
                return false;
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isG11() {
        String model = Build.MODEL;
        // Unlike the other checks, this compares the raw Build.MODEL case-sensitively.
        return model != null && model.equals("HTC Incredible S");
    }

    public static boolean isI9000() {
        String model = Build.MODEL;
        return model != null && model.equalsIgnoreCase("GT-I9000");
    }

    public static boolean isA9188() {
        String model = Build.MODEL;
        return model != null && model.equalsIgnoreCase("HTC A9188");
    }

    public static int getVersionCode(Context context) {
        ComponentName comp = new ComponentName(context, context.getClass());
        try {
            // The package comes from the context itself. -1 means the lookup failed.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getVersionName(Context context) {
        ComponentName comp = new ComponentName(context, context.getClass());
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            // Gives a string such as "1.2(120)", or null when the lookup fails.
            return packageInfo.versionName + "(" + packageInfo.versionCode + ")";
        } catch (Exception e) {
            return null;
        }
    }

}
