/*
 * Writes debug-level messages to logcat, always under one fixed tag.
 */
package com.cmcm.sdk.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "CMPushSDK";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
