/*
 * Sends an implicit broadcast with a fixed wake action, which any receiver registered for that
 * action can pick up. A null context makes it return without sending.
 */
package com.cmcm.keepalive.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class KeepAliveNotifyHelper {
    private static final String NOTIFY_ACTION = "com.cmcm.keepalive.wake_action";

    public static void sendNotifyAction(Context context) {
        if (TextUtils.isEmpty(NOTIFY_ACTION) || null == context) {
            return;
        }

        Intent intent = new Intent(NOTIFY_ACTION);
        context.sendBroadcast(intent);
    }
}
