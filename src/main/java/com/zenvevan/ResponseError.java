/*
 * Writes failed-request details to logcat as errors.
 */
package com.zenvevan;

import android.util.Log;

/**
 * Logs a failed business request under its code.
 */
public class ResponseError {
    private static final String TAG = "ResponseError";

    public static void report(int code, int httpCode, retrofit2.Response<?> response) {
        // A null response logs an empty message: code 5 with http 500 gives "5: http 500 ".
        Log.e(TAG, code + ": http " + httpCode + " " + (response == null ? "" : response.message()));
    }

    public static void reportArg2(long code, String message) {
        Log.e(TAG, code + ": " + message);
    }
}
