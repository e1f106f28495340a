package com.cmcm.android_plugins;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.bytedance.android.DeviceUtils;

/**
 * Device facts that the Unity side and the reports read.
 */
public class AndroidBase {

    private static final String OAID_PREFIX = "OAID: ";

    private static volatile String sOAID = "";
    private static volatile boolean sOAIDAsked = false;

    public static boolean checkAllowNotificationPermission(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static String getImeI(Context context) {
        return DeviceUtils.getIMEI(context);
    }

    /**
     * True when an OAID is cached. The first call asks the MSA SDK once; its answer comes later
     * and is seen by the calls after it.
     */
    public static boolean hasOAID(Context context) {
        if (!sOAIDAsked) {
            sOAIDAsked = true;
            new MiitHelper(new MiitHelper.AppIdsUpdater() {
                @Override
                public void OnIdsAvalid(String ids) {
                    sOAID = parseOAID(ids);
                }
            }).getDeviceIds(context);
        }
        return !sOAID.isEmpty();
    }

    /**
     * The text after "OAID: " up to the line end; "" when it is missing, empty or "null".
     */
    static String parseOAID(String ids) {
        int start = ids.indexOf(OAID_PREFIX);
        if (start < 0) {
            return "";
        }
        start += OAID_PREFIX.length();
        int end = ids.indexOf('\n', start);
        String oaid = (end < 0 ? ids.substring(start) : ids.substring(start, end)).trim();
        return "null".equals(oaid) ? "" : oaid;
    }

    /**
     * The cached OAID, or "" when there is none.
     */
    public static String getOAID() {
        return sOAID;
    }
}
