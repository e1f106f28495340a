/*
 * Tells whether the phone runs ColorOS above V3 by asking DeviceUtils.
 */
package com.cmcm.permission.sdk.util.manufacturer;

import com.cmcm.permission.sdk.util.DeviceUtils;

public class OppoHelper {
    public static boolean isAboveColoerOSV3() {
        return DeviceUtils.isAboveColoerOSV3();
    }
}
