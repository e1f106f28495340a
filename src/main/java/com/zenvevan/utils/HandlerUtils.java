/*
 * Shares one Handler bound to the main looper for posting work to the UI thread.
 */
package com.zenvevan.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return sMainHandler;
    }
}
