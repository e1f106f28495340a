/*
 * Replaces a window's layout attributes with the given params in one call.
 */
package com.zenvevan.utils;

import android.view.Window;
import android.view.WindowManager;

public class Utils {
    public static void setWindowAttributes(Window window, WindowManager.LayoutParams params) {
        window.setAttributes(params);
    }
}
