/*
 * Drives one push platform: set it up, register or unregister, and read back the registration id
 * and time kept for a context.
 */
package com.cmcm.sdk.push;

import android.content.Context;

/**
 * One vendor push platform.
 */
public interface PushRegister {
    void initialize(Context context);

    void register(Context context);

    void unregister(Context context);

    String getRegId(Context context);

    long getRegTime(Context context);
}
