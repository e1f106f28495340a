package com.cmcm.keepalive.accountManager;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.cmcm.keepalive.KeepLiveManagerImpl;
import com.cmcm.keepalive.KeepLiveParamBuilder;
import com.cmcm.keepalive.utils.KeepAliveLog;
import com.cmcm.keepalive.utils.KeepAliveServiceUtils;

/**
 * The sync adapter of the keep-alive account (bit 1 of keepLive): each periodic sync wakes the
 * service that keepLive was given.
 */
public class SyncService extends Service {
    private static final String TAG = "SyncService";

    private static final Object sLock = new Object();
    private static SyncAdapter sSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }

    static class SyncAdapter extends AbstractThreadedSyncAdapter {
        SyncAdapter(Context context) {
            super(context, true);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                                  SyncResult syncResult) {
            KeepLiveParamBuilder params = KeepLiveManagerImpl.getParams();
            if (params == null || params.getWakeService() == null) {
                KeepAliveLog.w(TAG, "sync without keep-alive params");
                return;
            }
            KeepAliveLog.i(TAG, "sync wakes " + params.getWakeService().getSimpleName());
            KeepAliveServiceUtils.startService(getContext(), new Intent(getContext(), params.getWakeService()), true);
        }
    }
}
