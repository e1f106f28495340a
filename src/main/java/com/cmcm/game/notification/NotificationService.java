/*
 * Started service that schedules the repeating notification alarm so that it fires one day after
 * the last shown notification, then repeats daily.
 */
package com.cmcm.game.notification;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class NotificationService extends Service {
    /**
     * 24 hours in milliseconds: 86,400,000.
     */
    private static final long DELAY_TIME = 1000 * 60 * 60 * 24;
    private static final long REPEAT_INTERVAL = DELAY_TIME;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags,int startId) {
        SharedPreferences sharedPreferences = NotificationHelper.getSharedPreferences(getApplicationContext());
        long delay = DELAY_TIME;
        long preNotifyTime = sharedPreferences.getLong(NotificationHelper.PREF_PRE_NOTIFICATION_TIME, 0);
        // With no stored time, or one later than now, the full day is used. Otherwise the elapsed
        // time is subtracted: if the last notification was 20 hours ago, delay is 4 hours, and
        // after more than 24 hours delay is 0.
        if(preNotifyTime != 0) {
            long interval = System.currentTimeMillis() - preNotifyTime;
            if(interval >= 0) {
                if(interval <= DELAY_TIME) {
                    delay = DELAY_TIME - interval;
                } else {
                    delay = 0;
                }
            }
        }
        NotificationHelper.alarmNotify(getApplicationContext(), delay, REPEAT_INTERVAL);
        // START_STICKY asks the system to restart the service after it is killed, which recomputes
        // the delay from the stored time.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
