/*
 * Registers the app with a named push platform.
 */
package com.cmcm.sdk.push.service;

import android.content.Context;

public interface PushService {
    void register(Context context, String platform);
}
