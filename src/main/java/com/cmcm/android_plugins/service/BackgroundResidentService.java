/*
 * Runs a started service that builds a notification opening the app's launcher screen and hands
 * it, with the start intent and channel id, to ForegroundServiceProxy on each start command.
 * startBackgroundService tries an ordinary start first and, only on Android 8.0 and later, falls
 * back to a foreground start tagged with the proxy's foreground action.
 */
package com.cmcm.android_plugins.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.cmcm.android_plugins.R;
import com.cmcm.android_plugins.app.AppEntry;
import com.cmcm.keepalive.ForegroundServiceProxy;
import com.cmcm.keepalive.utils.KeepAliveLog;

public class BackgroundResidentService extends Service {


    private static final String CHANNEL_ID = "1001";
    /** Android 12 targets must state a PendingIntent's mutability; nothing fills these in. */
    private static final int IMMUTABLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;

    /**
     * Both returns give START_STICKY, which asks the system to recreate the service after it is
     * killed; on such a restart the intent can be null and is passed on as is.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        KeepAliveLog.i("BackgroundService", "--- start ---");
        Context context = getApplicationContext();
        PackageManager manager = context.getPackageManager();
        Intent launchIntent = manager.getLaunchIntentForPackage(AppEntry.getApplication().getPackageName());
        // With no launchable activity, no notification is built and the proxy is not called.
        if (launchIntent == null) {
            return START_STICKY;
        }
        // Needed because the activity is started from a non-activity context.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, IMMUTABLE);
        //创建通知对象
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_noti_small)
                .setContentTitle(getString(R.string.resident_notification_title))
                .setContentText(getString(R.string.resident_notification_content))
                .setWhen(System.currentTimeMillis())
                .setChannelId(CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        ForegroundServiceProxy.onStartCommand(intent, getApplicationContext(), this, notification, CHANNEL_ID, getString(R.string.app_name));

        return START_STICKY;
    }

    public BackgroundResidentService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Synchronized on the class, so concurrent callers run one at a time. A plain start that
     * throws, such as when background starts are refused, is ignored and falls through.
     */
    public synchronized static void startBackgroundService(Context context) {
        try {
            context.startService(new Intent(context, BackgroundResidentService.class));
            return;
        } catch (Exception e) {
        }

        // Below Android 8.0 there is no foreground-start call, so a failed start ends here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        Intent intent = new Intent(context, BackgroundResidentService.class);
        intent.setAction(ForegroundServiceProxy.ACTION_FOREGROUND);
        context.startForegroundService(intent);
    }
}
