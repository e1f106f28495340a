/*
 * Keeps two login flags of this app in a private SharedPreferences file. One records whether the
 * user logged out. The other is the device login's access token, which LoginSDK.doDeviceRegister
 * reads to choose between registering and logging in again.
 */
package com.cmcm.cn.loginsdk.newstorage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Login flags of this app: logged out, and the device login's access token.
 */
public class AppSaveAccountInfoUtils {
    private static final String NAME = "loginsdk_account_info";
    private static final String KEY_LOG_OUT = "log_out";
    private static final String KEY_DEVICE_ACCESS_TOKEN = "device_login_access_token";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean isLogOut(Context context) {
        return prefs(context).getBoolean(KEY_LOG_OUT, false);
    }

    public static void setLogOut(Context context, boolean logOut) {
        // apply writes in the background, so a read right after it returns the new value from
        // memory even though the file may not be written yet.
        prefs(context).edit().putBoolean(KEY_LOG_OUT, logOut).apply();
    }

    public static String getDeviceLoginAccessToken(Context context) {
        // Defaults to "", which doDeviceRegister treats as having no saved token.
        return prefs(context).getString(KEY_DEVICE_ACCESS_TOKEN, "");
    }

    public static void saveDeviceLoginAccessToken(Context context, String token) {
        prefs(context).edit().putString(KEY_DEVICE_ACCESS_TOKEN, token).apply();
    }
}
