/*
 * Static helpers for detecting a display notch, for starting an activity only when one resolves
 * for the intent, and for parsing "key=value" pairs from a URI query into a map. Notch detection
 * checks the manufacturer first. On API 28 and later it uses the platform cutout; on older
 * releases it calls a vendor-specific check that reads a system feature or a hidden class by
 * reflection. URI parsing has two steps: getNewslistExtra cuts off everything up to the first '?',
 * and getExtrasFromLocalUrl splits what remains.
 */
package com.cmcm.android_plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.DisplayCutout;

import java.lang.reflect.Method;
import java.util.HashMap;

public class AndroidUtils {

    public static boolean hasNotchInScreen(Activity activity) {
        String mf = Build.MANUFACTURER;
        // Vivo devices are reported as having no notch on every API level, before the cutout or
        // vendor checks run.
        if (mf.equalsIgnoreCase("vivo")) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and later, a non-null cutout from the decor view's root insets means there
            // is a notch.
            DisplayCutout c = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            return (c != null);
        } else {
            // Below API 28 only Huawei, Xiaomi and Oppo are checked, matched case-insensitively.
            // Any other manufacturer, or an empty one, gives false.
            if (TextUtils.isEmpty(mf))
                return false;
            if (mf.equalsIgnoreCase("HUAWEI"))
                return hasNotchHw(activity);
            if (mf.equalsIgnoreCase("xiaomi"))
                return hasNotchXiaoMi(activity);
            if (mf.equalsIgnoreCase("oppo"))
                return hasNotchOPPO(activity);
            return false;
        }
    }

    private static boolean hasNotchVIVO(Activity activity) {
        try {
            Class fFeature;
            fFeature = Class.forName("android.util.FtFeature");
            Method method;
            method = fFeature.getMethod("isFeatureSupport", int.class);
            return (boolean) method.invoke(fFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean hasNotchOPPO(Activity activity){
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 判断小米是否为刘海屏
     */
    private static boolean hasNotchXiaoMi(Activity activity) {
        boolean ret = false;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");

            //参数类型
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = int.class;
            Method get = SystemProperties.getMethod("getInt", typeArgs);
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = "ro.miui.notch";
            valueArgs[1] = 0;
            // Reads the integer property with a default of 0, so a notch is reported only when the
            // property is exactly 1. Any reflection failure leaves ret false.
            int hasNotch = ((Integer) get.invoke(SystemProperties, valueArgs)).intValue();
            ret = hasNotch == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * 判断华为是否为刘海屏
     */
    private static boolean hasNotchHw(Activity activity) {
        boolean ret = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Any exception, such as the class not being found, is swallowed and false is
            // returned.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
        }
        return ret;
    }


    /**
     * 启动Activity
     *
     * @param context 环境
     * @param intent  要启动的Activity的Intent
     * @return 如果可以启动Activity，返回true，否则返回false
     */
    public static boolean executeActivity(@NonNull Context context, @NonNull Intent intent) {
        // Checking resolution first means an intent with no matching activity returns false
        // instead of making the launch throw.
        if (findTarget(context, intent)) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * 查询可以启动的Activity
     *
     * @param context 环境
     * @param intent  要启动的Activity的Intent
     * @return 如果可以启动Activity，返回true，否则返回false
     */
    public static boolean findTarget(@NonNull Context context, @NonNull Intent intent) {
        // MATCH_DEFAULT_ONLY limits resolution to activities that accept the DEFAULT category,
        // which are the ones startActivity can launch for an implicit intent.
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            return false;
        }
        return true;
    }

    public static HashMap<String, String> getNewslistExtra(String uri) {
        if (uri == null || uri.length() == 0) {
            return null;
        }
        int localUrlOffset = uri.indexOf('?');
        if (localUrlOffset > 0) {
            try {
                return getExtrasFromLocalUrl(uri.substring(localUrlOffset + 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 解析本地推送协议的附加字段
     *
     * @param url 本地推送协议
     */
    public static HashMap<String, String> getExtrasFromLocalUrl(String url) {
        HashMap<String, String> map = new HashMap<>();
        try {
            String[] params = url.split("&");
            if (params != null) {
                for (String param : params) {
                    String[] elems = param.split("=");
                    // Only pieces that split into exactly two parts are kept. "a=1=2" gives three
                    // parts, and "a=" gives one because split drops trailing empty strings, so
                    // both are skipped. For a repeated key the later value wins.
                    if (elems != null && elems.length == 2) {
                        map.put(elems[0], elems[1]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
