/*
 * Registers a platform through its PushUtil instance and logs any runtime failure.
 */
package com.cmcm.sdk.push.service;

import android.content.Context;

import com.cmcm.sdk.push.PushUtil;
import com.cmcm.sdk.utils.LogUtil;

public class PushServiceImpl implements PushService {
    @Override
    public void register(Context context, String platform) {
        // A RuntimeException is logged rather than thrown, so the caller never sees a failed
        // registration here.
        try {
            PushUtil.getInstance(platform).register(platform);
        } catch (RuntimeException e) {
            LogUtil.debug("register " + platform + " failed: " + e.getMessage());
        }
    }
}
