/*
 * Screen sizes in pixels and dp-to-pixel conversion.
 */
package com.cmcm.permission.sdk.util;

import android.content.Context;

public class UIUtils {
    public static int getScreenHeight(Context context) {
        return CommonUtils.getScreenHeight(context);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5, so 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
