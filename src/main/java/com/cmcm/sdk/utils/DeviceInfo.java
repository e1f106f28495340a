/*
 * Static helpers that report device, locale, SIM, build and network facts, each guarding its own
 * lookups. Most methods wrap the lookup in a try block and return the text "PARAM_ERROR" when it
 * fails. The exceptions are getAppVersion and getSimMcc, which return null for a null context, and
 * getNetworkType2, which returns integer codes. getSimMcc and getSimMnc return an empty string
 * when the SIM operator is too short. The methods share no state and can be called in any order.
 */
package com.cmcm.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo {

    /**
     * 是否使用版本名作为当前版本名，false的话使用代码
     * @param isVersionName true：使用版本名作为当前版本名
     * @return String 当前版本名
     */
    public static String getAppVersion(Context context,boolean isVersionName) {
        if (context == null) {
            return null;
        }

        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }

        String pkgName = context.getPackageName();
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }

        String sVer = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            if (packageInfo != null) {
                // Any failure, including an unknown package, yields null. A null versionName
                // becomes the text "null" through String.valueOf, and versionCode comes back as
                // decimal text such as "42".
                if(isVersionName){
                    sVer = String.valueOf(packageInfo.versionName);
                }else {
                    sVer = String.valueOf(packageInfo.versionCode);
                }
            }
        } catch (Exception e) {
            sVer = null;
        }

        return sVer;
    }


    /**
     * 返回语言地区
     * @return  eg: zh_CN
     */
    public static String getLocale(Context context) {
        if(context==null){
            return "PARAM_ERROR";
        }
        // Stays "PARAM_ERROR" if the lookup throws before lc is reassigned.
        String lc = "PARAM_ERROR";
        try {
            Locale locale;
            // From Android N the first entry of the configured locale list is used; earlier
            // versions read the single configuration locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = context.getResources().getConfiguration().getLocales();
                locale= localeList.get(0);
            } else {
                locale= context.getResources().getConfiguration().locale;
            }

            String country = locale.getCountry();
            String language = locale.getLanguage();
            // Language "zh" with country "CN" gives "zh_CN". With an empty country only "zh" is
            // returned, and if both are empty the result is an empty string.
            if(!TextUtils.isEmpty(country) && !TextUtils.isEmpty(language)){
                lc = language+"_"+country;
            }else {
                lc = language+country;
            }

        } catch (Exception e) {
        }
        return lc;
    }

    /**
     * 获取设备的mcc 中国为460
     * @return context为null时返回null；SIM卡的mcc不可用时返回空字符串“”；异常时返回PARAM_ERROR
     */
    public static String getSimMcc(Context context) {
        if (context == null) {
            return null;
        }
        String mcc = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String simOperator = telephonyManager.getSimOperator();
            // The operator string begins with the country code, so "46001" gives mcc "460"; a
            // missing or shorter operator keeps the empty string.
            if (simOperator != null && simOperator.length() >= 3) {
                mcc = simOperator.substring(0, 3);
            }
        } catch (Exception e) {
        	return "PARAM_ERROR";
        }
        return mcc;
    }

    /**
     * 获取设备的mnc
     * @return SIM卡的mnc不可用时返回空字符串“”；异常时返回PARAM_ERROR
     */
    public static String getSimMnc(Context context) {
    	String mnc = "";
    	try {
    		// There is no null check on context here, so a null context throws inside the try and
    		// returns "PARAM_ERROR" rather than null. For "46001" the result is "01", the two
    		// characters after the mcc.
    		TelephonyManager telephonyManager = (TelephonyManager) context
    				.getSystemService(Context.TELEPHONY_SERVICE);
    		String simOperator = telephonyManager.getSimOperator();
    		if (simOperator != null && simOperator.length() >= 5) {
    			mnc = simOperator.substring(3, 5);
    		}
    	} catch (Exception e) {
        	return "PARAM_ERROR";
        }
    	return mnc;
    }

    /**
     * 返回android_id，异常时返回PARAM_ERROR
     */
    public static String getAndroidId(Context ctx) {
        String uuid = "PARAM_ERROR";
        try {
            // Reads the "android_id" key through Settings.System; any exception keeps
            // "PARAM_ERROR".
            uuid = Settings.System.getString(ctx.getContentResolver(), "android_id");
        } catch (Exception e) {
        }
        return uuid;
    }
    /**
     * 返回api级别
     */
    public static String getSdkVersion(Context context) {
        String sdkVersion = "PARAM_ERROR";
        try {
            sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e) {
        }
        return sdkVersion;
    }
    /**
     * 返回系统版本
     */
    public static String getOsVersion(Context context) {
        String osVersion = "PARAM_ERROR";
        try {
            osVersion = Build.VERSION.RELEASE;
        } catch (Exception e) {
        }
        return osVersion;
    }
    /**
     * 如果无法获取序列号，返回PARAM_ERROR
     */
    public static String getSerialNumber(Context context) {

        String serialNumber = "PARAM_ERROR";
        try {
            serialNumber = Build.SERIAL;
            // A build that reports "unknown", in any case, is mapped to the same "PARAM_ERROR"
            // marker as a failure.
            if("unknown".equalsIgnoreCase(serialNumber)){
                serialNumber="PARAM_ERROR";
            }
        } catch (Exception e) {
        }
        return serialNumber;
    }
    /**
     * 创建版本时的手机品牌
     */
    public static String getBrand(Context context) {
        String brand = "PARAM_ERROR";
        try {
            brand = Build.BRAND;
        } catch (Exception e) {
        }
        return brand;
    }
    /**
     * 手机设备型号(制造商提供的)
     */
    public static String getModel(Context context) {
        String model = "PARAM_ERROR";
        try {
            model = Build.MODEL;
        } catch (Exception e) {
        }
        return model;
    }

    /**
     * 时区id，例如Asia/Shanghai
     */
    public static String getTimeZoneId() {
        // Not wrapped in a try block, unlike the other getters.
        return TimeZone.getDefault().getID();
    }

    /**
     * 网络类型，Type值： 0= --; 1=none, 2=2g, 3=3g, 4=4g, 5=wifi
     */
    public static int getNetworkType2(Context context) {
        // 0 is the fallback: it stays when the cellular type is not listed below or when any
        // exception is thrown.
        int result = 0;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager, or no available active network below, gives 1.
            if (cm == null) {
                return 1;
            }
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
                return 1;
            }

            // Wi-Fi is checked before the cellular type, so a connected or connecting Wi-Fi
            // reports 5 whatever the telephony network type is.
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                NetworkInfo.State state = wifiInfo.getState();
                if (state != null) {
                    if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                        return 5;
                    }
                }

            }

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int network = tm.getNetworkType();
            switch (network) {
                case TelephonyManager.NETWORK_TYPE_GPRS: // 1
                case TelephonyManager.NETWORK_TYPE_EDGE:// 2
                case TelephonyManager.NETWORK_TYPE_CDMA:// 4
                case TelephonyManager.NETWORK_TYPE_1xRTT:// 7
                case TelephonyManager.NETWORK_TYPE_IDEN:// 11
                    result = 2;// NETWORKTYPE_2G;
                    break;

                case TelephonyManager.NETWORK_TYPE_UMTS:// 3
                case TelephonyManager.NETWORK_TYPE_EVDO_0:// 5
                case TelephonyManager.NETWORK_TYPE_EVDO_A:// 6
                case TelephonyManager.NETWORK_TYPE_HSDPA:// 8
                case TelephonyManager.NETWORK_TYPE_HSUPA:// 9
                case TelephonyManager.NETWORK_TYPE_HSPA:// 10
                case TelephonyManager.NETWORK_TYPE_EVDO_B:// 12
                case TelephonyManager.NETWORK_TYPE_EHRPD:// 14
                case TelephonyManager.NETWORK_TYPE_HSPAP:// 15
                    result = 3;// NETWORKTYPE_3G;
                    break;
                // LTE is the only type mapped to 4; any type not listed falls to default and
                // returns 0.
                case TelephonyManager.NETWORK_TYPE_LTE:
                    result = 4;
                    break;

                default:

                    break;
            }

        } catch (Exception e) {
        }

        return result;
    }
}
