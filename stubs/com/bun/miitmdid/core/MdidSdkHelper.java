package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the MSA device-id SDK's static entry; it asks {@link MdidSdk}.
 */
public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return new MdidSdk().InitSdk(context, listener);
    }
}
