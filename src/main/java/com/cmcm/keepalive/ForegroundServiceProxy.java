/*
 * Called from a keep-alive service's onStartCommand. It makes sure the notification channel exists
 * and, when needed, moves the service to the foreground with the given notification. The service
 * goes to the foreground when the start intent carries ACTION_FOREGROUND or the stored keep-alive
 * params have the notification bit set.
 */
package com.cmcm.keepalive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Puts a keep-alive service in the foreground when it was started as a foreground service or the
 * notification strategy (bit 32) is on.
 */
public class ForegroundServiceProxy {
    public static final String ACTION_FOREGROUND = "action.foreground.service.com.cmcm.keepalive";
    private static final int NOTIFICATION_ID = 1001;

    public static void onStartCommand(Intent intent, Context context, Service service, Notification notification,
                                      String channelId, String appName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only once. Later calls find it and leave its settings as they
            // are.
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, appName,
                        NotificationManager.IMPORTANCE_LOW));
            }
        }
        KeepLiveParamBuilder params = KeepLiveManagerImpl.getParams();
        // A null intent, as a restarted service receives, counts as not being a foreground start.
        boolean foregroundStart = intent != null && ACTION_FOREGROUND.equals(intent.getAction());
        // Null params, for example before keepLive has run, turn this strategy off.
        boolean notificationStrategy = params != null
                && (params.getKeepLiveType() & KeepLiveManagerImpl.TYPE_NOTIFICATION) != 0;
        if (foregroundStart || notificationStrategy) {
            service.startForeground(NOTIFICATION_ID, notification);
        }
    }
}
