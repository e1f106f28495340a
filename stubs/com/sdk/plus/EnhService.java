package com.sdk.plus;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the wake-up SDK's service that partners start: each start reports the wake-up.
 */
public class EnhService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WakedResultReceiver.sendWaked(this, WakedType.FROM_SERVICE);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
