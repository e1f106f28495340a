/*
 * Answers device questions from android.os.Build, TelephonyManager and Settings. It matches the
 * model, manufacturer or brand against fixed names, prefixes or sets, reads SIM operator codes,
 * pads device ids to 32 characters, parses a vendor OS version from the build display string and
 * reads the app's version. MODEL, MANUFACTURER and BRAND are lowercased once at class load, so
 * every contains check and set lookup on them needs lowercase keys. The few methods that read
 * Build.MODEL directly compare the raw value instead. The only state kept between calls is the
 * cached isNote3 answer.
 */
package com.zenvevan;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

public class DeviceUtils {
	private static Boolean sIsNote3;
	public static final String NEXUS_5X = "nexus 5x";
	public static final String NEXUS_6P = "nexus 6p";
	public static final String NEXUS_9="nexus 9";
	public static final String GTI9100G = "gt-i9100g";
	public static final String SAMNOTE5_PREFIX="sm-n920";
	private static final String SAMS5_PREFIX="sm-g900";
	public static final String SAMS6_PREFIX="sm-g920";
	public static final String SAMS6_EDGE_PREFIX="sm-g925";
	public static final String SAMS6_EDGE_PLUS_PREFIX="sm-g928";

	public static final String SAMA5_PREFIX="sm-a510";
	public static final String SAMA7_PREFIX="sm-a570";
	public static final String SAMA9_PREFIX="sm-a900";
	public static final String SAMA8_PREFIX="sm-a800";
	public static final String HTC_A9_PREFIX="htc_a9";
	public static final String HTC_A9_TYPE2_PREFIX="htc one a9";
	public static final String HTC_A9_TYPE3_PREFIX="2pq93";
	/**
	 * Computed once at class load, and every check below on MODEL sees this lowercased copy, so a
	 * mixed-case key such as "nexus 5X" matches only through equalsIgnoreCase.
	 */
	private static final String MODEL = Build.MODEL.toLowerCase();
	private static final String MANUFACTURER = Build.MANUFACTURER.toLowerCase();
	private static final String BRAND = Build.BRAND.toLowerCase();
	/**
	 * Target width for getUUID and getImsi: shorter ids are left-padded with '0' to this length,
	 * and longer ones are kept whole.
	 */
	private static final int UUID_LENGTH = 32;
	private static final String ASUS_ZEN_C = "asus_z007";
	private static final String ASUS_ZEN_2 = "z00d";
	private static final String LG_SPIRITE = "h440y";

	/**
	 * Matched by exact equality against the lowercased model, so each entry must be a complete
	 * model string in lowercase.
	 */
	private static final HashSet<String> sHuaweiMate8List = new HashSet<>(Arrays.asList(
			"huawei nxt-al10",
			"huawei nxt-l29",
			"nxt-dl00",
			"nxt-cl00",
			"nxt-tl00"
	));


	private static final HashSet<String> sHuaweiHonor7List = new HashSet<>(Arrays.asList(
			"plk-l01",
			"plk-al10",
			"plk-tl01h",
			"plk-tl00h",
			"ath-tl00h",
			"plk-ul00",
			"plk-cl00"
	));

    private static final HashSet<String> sG3DeviceModelList = new HashSet<>(Arrays.asList(
            "lg-d850",
            "lg-d851",
            "lg-ls990",
            "lg-vs985",
            "lg-us990",
            "lg-as985",
            "lg-f400l",
            "lg-f400k",
            "lg-f400s",
            "lg-d852",
            "lg-d852g",
            "lg-d855",
            "lg-d855ar",
            "lg-d855p",
            "lg-d855k",
            "lg-d855tr",
            "lg-d858",
            "lg-859"
    ));

    private static final HashSet<String> sLGGPro2List = new HashSet<>(Arrays.asList(
            "d838",
            "lg-f350",
            "lgf350",
			"lg f350"
	));

    private static final HashSet<String> sLGLeonList = new HashSet<>(Arrays.asList(
            "lg-h320",
            "lg-h340",
			"lg-h324",
			"lg-h326"
	));

	public static boolean isGTP1000() {
		return MODEL.equalsIgnoreCase("gt-p1000");
	}

	public static boolean isZTEU985() {
		// Both the manufacturer and the model must match, so a model containing this text under
		// another manufacturer is rejected.
		return MANUFACTURER.equals("zte") && MODEL.contains("zte u985");
	}

	public static boolean isGtS5830i() {
		return MODEL.equalsIgnoreCase("gt-s5830i");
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
		// Cached in a Boolean so the regex runs once; null means not yet evaluated.
		if (sIsNote3 == null) {
			// The (?i) flag ignores case, and matches anchors the prefix at the start: "sm-n9005"
			// is accepted, and "xsm-n900" is not.
			sIsNote3 = MODEL.matches("(?i)(SM-N900|SM-N750).*");
		}
		return sIsNote3;
	}

	public static boolean isSB() {
		// Each rule is an independent substring test, so any single hit returns true; the order
		// only decides which test ends the search.
		if (MANUFACTURER.contains("spreadtrum")) {
			return true;
		}
		if (MANUFACTURER.contains("zte") || MODEL.contains("zte")) {
			return true;
		}
		if (MANUFACTURER.contains("samsung") && MODEL.contains("gt-s7568")) {
			return true;
		}
		if (MANUFACTURER.contains("alps") && MODEL.contains("r811")) {
			return true;
		}
		if (MANUFACTURER.contains("samsung") && MODEL.contains("gt-s75")) {
			return true;
		}
		if (MANUFACTURER.contains("k-touch") && MODEL.contains("e806")) {
			return true;
		}
		if (MANUFACTURER.contains("amoi") && MODEL.contains("n821")) {
			return true;
		}
		return false;
	}

	public static boolean isSamsungS5() {
		// A substring test, so any model whose name contains the prefix matches, whatever follows
		// it.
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
		return MODEL.contains(HTC_A9_PREFIX)||MODEL.contains(HTC_A9_TYPE2_PREFIX)||MODEL.contains(HTC_A9_TYPE3_PREFIX);
	}

	public static boolean isNexus6P() {
		return MODEL.contains(NEXUS_6P);
	}

	public static boolean isHuawei() {
		// True if the model contains the brand word, sits in either exact-match set, or passes the
		// P7 rule, which also checks the manufacturer.
		return MODEL.contains("huawei") || isHuaweiMate8() || isHuaweiHonor7() || isHuaweiP7();
	}

	/**
	 * Returns the shared set itself, so a caller that changes it changes what isHuaweiMate8
	 * matches.
	 */
	public static HashSet<String> getHuaweiMate8List(){
		return sHuaweiMate8List;
	}

	public static boolean isHuaweiMate8() {
		return sHuaweiMate8List.contains(MODEL);
	}

	public static HashSet<String> getHuaweiHonor7List(){
		return sHuaweiHonor7List;
	}

	public static boolean isHuaweiHonor7() {
		return sHuaweiHonor7List.contains(MODEL);
	}

	public static boolean isHuaweiP7(){
		return MANUFACTURER.contains("huawei") && MODEL.contains("p7");
	}

	public static boolean isLG() {
		return BRAND.contains("lge");
	}

    public static boolean isAsus() {
        return BRAND.equalsIgnoreCase("asus");
    }

    public static String getMNC(Context ctx) {
		if (ctx == null) {
			return null;
		}

		String mcc = null;
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simOperator = tm.getSimOperator();
		// The operator string is the country code followed by the network code. Characters 3 and 4
		// are returned, so "12345" gives "45", and a six-digit operator keeps only its first two
		// network digits.
		if (simOperator != null && simOperator.length() >= 5) {
			mcc = simOperator.substring(3, 5);
		}
		return mcc;
	}

	public static String getImsi(Context ctx) {
		if (ctx == null) {
			return null;
		}

		// getUUID already returns at least 32 characters for a non-null context, so the padding
		// loop below adds nothing and the result equals getUUID.
		String imsi = getUUID(ctx);
		int length = imsi != null ? imsi.length() : 0;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < UUID_LENGTH - length; ++i) {
			sb.append('0');
		}
		if (imsi != null) {
			sb.append(imsi);
		}
		return sb.toString();
	}

	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = "";
		try {
			// A missing permission or any other error leaves the empty string, and a null from the
			// call is also mapped to "".
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
		} catch (Throwable ee) {
		}

		if (imei == null) {
			return "";
		}
		return imei;
	}

    public static String GetAndroidID(Context context) {
        try {
            // A failure gives "", and getUUID pads a null or empty id to 32 zeros.
            return Settings.System.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
        }
        return "";
    }

    public static String getUUID(Context ctx) {
        if (ctx == null) {
            return null;
        }
        String android_id = GetAndroidID(ctx);
        return getUUID(android_id);
    }

    public static int getAndroidID_lastone(Context ctx) {
        int androidId_intlast = 0;
        String androidId_string = GetAndroidID(ctx);
        if (androidId_string != null && androidId_string.length() > 0) {
            try
            {
                // The last character is read as one hex digit, so the result is 0 to 15. An id
                // ending in "a" gives 10, and an empty id or a non-hex character gives 0.
                androidId_intlast = Integer.parseInt(androidId_string.substring(androidId_string.length() - 1), 16);
            }
            catch (Exception e){ }
        }

        return androidId_intlast;
    }

    private static String getUUID(String androidId) {
        int length = androidId != null ? androidId.length() : 0;
        StringBuilder sb = new StringBuilder();
        // A 16-character id gets 16 zeros in front of it, giving 32, and a null id gives 32 zeros.
        for (int i = 0; i < UUID_LENGTH - length; ++i) {
            sb.append('0');
        }
        if (androidId != null) {
            sb.append(androidId);
        }
        return sb.toString();
    }

	public static String getMCC(Context ctx) {
		if (ctx == null) {
			return null;
		}

		String mcc = null;
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simOperator = tm.getSimOperator();
		// The first three characters are the country code, so "12345" gives "123"; shorter strings
		// give null.
		if (simOperator != null && simOperator.length() >= 3) {
			mcc = simOperator.substring(0, 3);
		}

		return mcc;
	}

    public static String getModel() {
        return MODEL;
    }

	public static boolean isMeizu() {
		// A display string without the marker, or any parse failure, yields -1, so this is true
		// only when getFlymeVersion parsed a number.
		return -1 != getFlymeVersion();
	}

	public static boolean isUpFlyme45(){
		return getFlymeVersion() >= 45;
	}

	private static int getFlymeVersion() {
		String display = Build.DISPLAY;
		if (!TextUtils.isEmpty(display)
				&& display.toLowerCase().contains("flyme")) {
			display = display.replace(" ", "");
			try {
				// Spaces are removed and the string is split on dots. A display reading as the
				// marker followed by " 6.1.2" gives parts ending in "6" and starting with "1", so
				// the result is 6 * 10 + 1 = 61. Only one digit of each part is used, so 10.2
				// reads as 0 * 10 + 2 = 2.
				String[] displayArray = display.toLowerCase().split("\\.");
				if(2 > displayArray.length){
					return -1;
				}

				String major = displayArray[0].substring(
						displayArray[0].length() - 1);
				// A non-digit character makes valueOf throw; the exception is printed and -1 is
				// returned.
				int majorVer = Integer.valueOf(major) * 10;
				String minor = display.toLowerCase().split("\\.")[1].substring(
						0, 1);
				int minorVer = Integer.valueOf(minor);
				return majorVer + minorVer;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public static boolean isOppo() {
		return  Build.BRAND.toLowerCase().contains("oppo");
	}

	public static boolean isLessThanJellyBean() {
		// Compares against API 18, so it is true up to API 17, including the earlier Jelly Bean
		// releases.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public static boolean isLetvx500() {
		return MODEL.equalsIgnoreCase("letv x500");
	}

	public static boolean isRedmiNote3() {
		return MODEL.equalsIgnoreCase("redmi note 3");
	}

	public static boolean isVivoV3() {
		return MODEL.equalsIgnoreCase("vivo V3");
	}

	public static boolean isHuaweiKiwtl00h() {
		return MODEL.equalsIgnoreCase("kiw-tl00h");
	}

	public static boolean isPhoneDevice(Context context) {
		TelephonyManager t = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int type = TelephonyManager.PHONE_TYPE_NONE;
		try {
			// A failing call counts as not a phone; otherwise any phone type other than none means
			// the device has telephony.
			type = t.getPhoneType();
		} catch (Exception e) {
			return false;
		}

		if (type != TelephonyManager.PHONE_TYPE_NONE) {
			return true;
		}

		return false;
	}

    public static boolean isG11() {
        // Reads the raw Build.MODEL rather than the lowercased copy and compares case-sensitively,
        // unlike the two checks below.
        String model = Build.MODEL;
        if (model != null) {
            if (model.equals("HTC Incredible S"))
                return true;
        }
        return false;
    }

    public static boolean isI9000() {
        String model = Build.MODEL;
        if (model != null) {
            if (model.equalsIgnoreCase("GT-I9000"))
                return true;
        }
        return false;
    }

    public static boolean isA9188() {
        String model = Build.MODEL;
        if (model != null) {
            if (model.equalsIgnoreCase("HTC A9188"))
                return true;
        }
        return false;
    }

	public static int getVersionCode(Context aContext) {
		// The component is built only to get the context's package name; -1 means the package info
		// could not be read.
		ComponentName comp = new ComponentName(aContext, aContext.getClass());

		try {
			PackageManager pm = aContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(comp.getPackageName(), 0);

			return pi.versionCode;
		} catch (Exception e) {
			return -1;
		}

	}

	public static String getVersionName(Context aContext) {
		ComponentName comp = new ComponentName(aContext, aContext.getClass());

		try {
			PackageManager pm = aContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(comp.getPackageName(), 0);

			// Combines both values, as in "2.1(210)", and gives null when the package info cannot
			// be read.
			return pi.versionName+"("+pi.versionCode+")";
		} catch (Exception e) {
			return null;
		}

	}
}
