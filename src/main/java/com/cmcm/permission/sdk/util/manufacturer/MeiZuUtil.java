/*
 * Tells Meizu phones and their Flyme version from the build display string. The version is packed
 * into two digits, the major digit times ten plus the first minor digit, so callers compare with
 * values such as 45 for 4.5.
 */
package com.cmcm.permission.sdk.util.manufacturer;

import android.os.Build;
import android.text.TextUtils;

import com.cmcm.permission.sdk.util.DeviceUtils;

public class MeiZuUtil {
    public static boolean isMeizu() {
        return DeviceUtils.isMeizu();
    }

    /**
     * Flyme version at least version, two digits: 45 is 4.5.
     */
    public static boolean isMeizuFlymeOverVersion(int version) {
        // An unknown version is -1, so it fails any check against a version of 0 or more.
        return getFlymeVersion() >= version;
    }

    /**
     * "M9D78K Flyme OS 4.5.0.3A" gives 45; -1 when Build.DISPLAY names no Flyme version.
     */
    private static int getFlymeVersion() {
        String displayId = Build.DISPLAY;
        if (TextUtils.isEmpty(displayId) || !displayId.toLowerCase().contains("flyme")) {
            return -1;
        }
        // Spaces are removed first so the major digit sits right before the first dot.
        String temp = displayId.replace(" ", "").toLowerCase();
        try {
            String[] parts = temp.split("\\.");
            if (parts.length < 2) {
                return -1;
            }
            return Integer.valueOf(parts[0].substring(parts[0].length() - 1)) * 10
                    + Integer.valueOf(parts[1].substring(0, 1));
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
