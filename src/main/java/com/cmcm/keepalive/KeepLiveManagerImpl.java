/*
 * Starts the keep-alive strategies selected by bit flags in a params object, and stores that
 * object so KeepAliveJobService and ForegroundServiceProxy can read it later. keepLive acts on the
 * job-scheduler, notification and account bits and only logs the other defined bits. The job
 * strategy chains itself, because each run schedules the next one. The account strategy asks the
 * sync framework for a periodic sync at the same interval.
 */
package com.cmcm.keepalive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cmcm.keepalive.accountManager.CMAccountProvider;
import com.cmcm.keepalive.utils.KeepAliveLog;
import com.cmcm.keepalive.utils.KeepAliveServiceUtils;

/**
 * Applies the keep-alive strategies whose bits the params carry, and keeps the params for the
 * parts that wake the service later.
 */
public class KeepLiveManagerImpl {
    private static final String TAG = "KeepLiveManagerImpl";

    /**
     * Each type is a separate bit, so strategies combine with OR: 1 | 2 | 32 = 35 turns on the
     * account, job and notification parts.
     */
    public static final int TYPE_ACCOUNT = 1;
    public static final int TYPE_JOB_SCHEDULER = 2;
    public static final int TYPE_NATIVE = 4;
    public static final int TYPE_GRAY = 8;
    public static final int TYPE_ONE_PIXEL = 16;
    public static final int TYPE_NOTIFICATION = 32;
    public static final int TYPE_64 = 64;

    /**
     * One fixed id, so scheduling again replaces the pending job instead of adding a second one.
     */
    static final int JOB_ID = 0x4b41;

    private static volatile KeepLiveParamBuilder sParams;

    public static KeepLiveParamBuilder getParams() {
        return sParams;
    }

    public static void keepLive(KeepLiveParamBuilder params) {
        // Stored first, so a job or service started below already finds the params.
        sParams = params;
        int type = params.getKeepLiveType();
        Context context = params.getContext();
        if ((type & TYPE_JOB_SCHEDULER) != 0) {
            scheduleJob(context, params.getInterval());
        }
        if ((type & TYPE_NOTIFICATION) != 0 && params.getWakeService() != null) {
            KeepAliveServiceUtils.startService(context, new Intent(context, params.getWakeService()), true);
        }
        if ((type & TYPE_ACCOUNT) != 0) {
            addSyncAccount(context, params.getAppName(), params.getInterval());
        }
        if ((type & (TYPE_NATIVE | TYPE_GRAY | TYPE_ONE_PIXEL | TYPE_64)) != 0) {
            KeepAliveLog.i(TAG, "no part for strategy bits " + (type & (TYPE_NATIVE | TYPE_GRAY | TYPE_ONE_PIXEL | TYPE_64)));
        }
    }

    /**
     * A job that wakes the service after interval minutes, then schedules itself again.
     */
    static void scheduleJob(Context context, int intervalMinutes) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Minutes become milliseconds as a long: 15 gives 900000 ms. Only a minimum delay is set,
        // so the job runs some time after that delay and not on a fixed period.
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, KeepAliveJobService.class))
                .setMinimumLatency(intervalMinutes * 60 * 1000L)
                .build();
        scheduler.schedule(job);
    }

    private static void addSyncAccount(Context context, String appName, int intervalMinutes) {
        try {
            Account account = new Account(appName, context.getPackageName());
            AccountManager.get(context).addAccountExplicitly(account, null, null);
            ContentResolver.setIsSyncable(account, CMAccountProvider.AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, CMAccountProvider.AUTHORITY, true);
            // addPeriodicSync takes seconds, so the minutes are multiplied by 60: an interval of
            // 30 gives 1800 seconds.
            ContentResolver.addPeriodicSync(account, CMAccountProvider.AUTHORITY, new Bundle(), intervalMinutes * 60L);
        } catch (Exception e) {
            // Any failure is logged and skipped, and the job and notification strategies already
            // started above stay in place.
            KeepAliveLog.w(TAG, "account strategy failed: " + e);
        }
    }
}
