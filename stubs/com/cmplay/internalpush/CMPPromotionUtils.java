package com.cmplay.internalpush;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics/promotion SDK's start (its servers are not part of this project).
 */
public class CMPPromotionUtils {
    public static void initPromotionSdk(Context context) {
        Log.i("CMPPromotionUtils", "initPromotionSdk " + context.getPackageName());
    }
}
