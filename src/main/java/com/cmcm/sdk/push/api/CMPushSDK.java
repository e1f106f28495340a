package com.cmcm.sdk.push.api;

import android.content.Context;
import android.os.Build;

import com.cmcm.sdk.utils.ProviderConfig;

import java.util.Locale;

/**
 * Entry of the push SDK: the app's receiver class and the platform for this phone.
 */
public class CMPushSDK {
    private static String sReceiverClassName;

    public static void init(Context context, String receiverClassName) {
        ProviderConfig.init(context.getApplicationContext());
        sReceiverClassName = receiverClassName;
    }

    public static String getBroadcastReceiverClassName() {
        return sReceiverClassName;
    }

    /**
     * "mipush", "huawei", "oppo" or "vivo" by maker; Xiaomi's for any other.
     */
    public static String getPlatformByManufacturer() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
        if (maker.contains("huawei") || maker.contains("honor")) {
            return "huawei";
        }
        if (maker.contains("oppo") || maker.contains("realme") || maker.contains("oneplus")) {
            return "oppo";
        }
        if (maker.contains("vivo")) {
            return "vivo";
        }
        return "mipush";
    }
}
