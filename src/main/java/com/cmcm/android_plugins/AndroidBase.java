package com.cmcm.android_plugins;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.bytedance.android.DeviceUtils;

/**
 * Device facts that the Unity side and the reports read.
 */
public class AndroidBase {

    private static volatile String sOAID = "";

    public static boolean checkAllowNotificationPermission(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static String getImeI(Context context) {
        return DeviceUtils.getIMEI(context);
    }

    /**
     * True when an OAID is cached.
     */
    public static boolean hasOAID(Context context) {
        return !sOAID.isEmpty();
    }

    /**
     * The cached OAID, or "" when there is none.
     */
    public static String getOAID() {
        return sOAID;
    }
}
