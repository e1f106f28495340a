package com.umeng.commonsdk.statistics.common;

import android.util.Log;

/**
 * Stand-in for the Umeng SDK's logger (the SDK is not part of this project).
 */
public class MLog {
    public static boolean DEBUG = false;

    public static void e(Throwable throwable) {
        Log.e("MLog", "error", throwable);
    }
}
