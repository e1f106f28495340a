/*
 * Calls KeepLiveManagerImpl.keepLive with single strategy bits and checks what each one leaves
 * behind. Bit 2 leaves a pending job, 32 a started service that goes foreground, 1 an account with
 * a periodic sync, and 4, 8, 16 and 64 nothing at all. Every call uses app name "app", a
 * three-minute interval and BackgroundResidentService as the service to wake; only the type
 * changes. setUp runs AppEntry's start so the services find what they expect.
 */
package com.cmcm.keepalive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.PeriodicSync;

import com.cmcm.android_plugins.app.AppEntry;
import com.cmcm.android_plugins.service.BackgroundResidentService;
import com.cmcm.keepalive.accountManager.CMAccountProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * keepLive applies the strategies of the bits it is given; bits with no part are only logged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeepLiveManagerImplTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUpAppEntry() {
        // What MainApplication's start leaves for the services (the app's own start is not wanted here).
        new AppEntry() {
            @Override
            protected void onCreate() {
            }
        }.onCreate(app);
    }

    private void keepLive(int type) {
        // The interval is in minutes: 3 becomes a 180000 ms job latency and a 180 s sync period.
        KeepLiveManagerImpl.keepLive(new KeepLiveParamBuilder.Builder().appName("app").processName(":service")
                .context(app).interval(3).keepLiveType(type).wakeService(BackgroundResidentService.class).build());
    }

    private JobScheduler scheduler() {
        return (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Test
    public void jobBitSchedulesAJobThatWakesTheServiceAndReschedules() {
        keepLive(2);
        List<JobInfo> jobs = scheduler().getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(3 * 60 * 1000L, jobs.get(0).getMinLatencyMillis());
        // Scheduling the job starts no service by itself.
        assertNull(shadowOf(app).getNextStartedService());

        // Cancelling first means the job pending after onStartJob must have been scheduled by the
        // job itself.
        scheduler().cancelAll();
        KeepAliveJobService job = Robolectric.setupService(KeepAliveJobService.class);
        job.onStartJob(null);
        assertEquals(BackgroundResidentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, scheduler().getAllPendingJobs().size());
    }

    @Test
    public void notificationBitStartsServiceThatGoesForeground() {
        keepLive(32);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundResidentService.class.getName(), started.getComponent().getClassName());
        assertTrue(scheduler().getAllPendingJobs().isEmpty());

        // Built from the started intent so the service receives what keepLive sent; it then goes
        // foreground on channel "1001".
        BackgroundResidentService service = Robolectric.buildService(BackgroundResidentService.class, started).create().startCommand(0, 1).get();
        assertEquals("1001", shadowOf(service).getLastForegroundNotification().getChannelId());
    }

    @Test
    public void accountBitAddsAccountWithPeriodicSync() {
        keepLive(1);
        Account account = new Account("app", app.getPackageName());
        assertEquals(1, AccountManager.get(app).getAccountsByType(app.getPackageName()).length);
        // The account is marked syncable for the provider authority.
        assertEquals(1, ContentResolver.getIsSyncable(account, CMAccountProvider.AUTHORITY));
        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(account, CMAccountProvider.AUTHORITY);
        assertEquals(180L, syncs.get(0).period);
    }

    @Test
    public void bitsWithoutAPartOnlyLog() {
        // These bits leave no job, account or started service.
        keepLive(4 | 8 | 16 | 64);
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(scheduler().getAllPendingJobs().isEmpty());
        assertEquals(0, AccountManager.get(app).getAccounts().length);

        // Started without keepLive's intent, the service stays out of the foreground, unlike under
        // bit 32.
        BackgroundResidentService service = Robolectric.buildService(BackgroundResidentService.class).create().startCommand(0, 1).get();
        assertNull(shadowOf(service).getLastForegroundNotification());
    }
}
