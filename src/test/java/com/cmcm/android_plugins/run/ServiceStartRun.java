/*
 * Starts the application as it runs in the ":service" process and prints what that start left
 * behind. Before the start, it can seed keep-alive preferences. It then prints the NOTI table
 * schema, the started services, the pending jobs and the public values, and reports service
 * activity once more. Optional system properties then call the keep-alive and open-id entry
 * points, and the effects are printed after each. The nested App is the application Robolectric
 * creates for this class, so its onCreate runs before run().
 */
package com.cmcm.android_plugins.run;

import android.app.job.JobScheduler;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cmcm.android_plugins.app.init.KeepAliveInitConfigs;
import com.cmcm.android_plugins.bridge.UnityInvokeBridge;
import com.cmcm.android_plugins.infoc.InfocConfigs;
import com.cmcm.android_plugins.manager.DBManager;
import com.cmcm.keepalive.KeepLiveManagerImpl;
import com.cmcm.keepalive.KeepLiveParamBuilder;
import com.cmcm.keepalive.utils.PreferencesUtils;
import com.cmplay.internalpush.CMPReportUtils;
import com.cmplay.kinfoc.report.UnityInfocUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its ":service" process (as the main start's services make Android do) and prints
 * what that start did. Not a test: {@code mvn test -Dtest=ServiceStartRun}. With
 * {@code -Drun.daemon=<bits> -Drun.time=<minutes>} those keep-alive values are stored before the
 * start, as an earlier {@code notifyInitKeepAlive} would have left them. Then, as Unity would:
 * {@code -Drun.keepAlive=<daemon>,<time>} calls {@code KeepAliveInitConfigs.notifyInitKeepAlive},
 * {@code -Drun.openId=<id>} calls {@code UnityInvokeBridge.setOpenId}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServiceStartRun.App.class)
public class ServiceStartRun {

    /**
     * Seeds the keep-alive values into the default shared preferences before super.onCreate(), so
     * the start reads them as if stored by an earlier call.
     */
    public static class App extends ServiceProcessApplication {
        @Override
        public void onCreate() {
            if (System.getProperty("run.daemon") != null) {
                // commit() writes synchronously, and -Drun.time defaults to 3 when only
                // -Drun.daemon is given.
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putInt("extra_daemon", Integer.getInteger("run.daemon"))
                        .putInt("extra_time", Integer.getInteger("run.time", 3)).commit();
            }
            super.onCreate();
        }
    }

    @Test
    public void run() {
        Context app = RuntimeEnvironment.getApplication();
        // Runs the tasks the start posted to the main looper before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the CREATE statement of the NOTI table from sqlite_master, or prints "missing"
        // when no such table exists.
        try (Cursor c = DBManager.getDb().rawQuery("SELECT sql FROM sqlite_master WHERE name = 'NOTI'", null)) {
            System.out.println("== NOTI table: " + (c.moveToFirst() ? c.getString(0) : "missing"));
        }
        System.out.println("== started services: " + shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices());
        System.out.println("== pending jobs: " + ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs());
        System.out.println("== public values: " + UnityInfocUtil.getExtralPublicValues());
        // A second service-active report, so the printed rows hold the start's report followed by
        // this one.
        InfocConfigs.reportServiceActive();
        System.out.println("== report rows (start, then a second service-active report): " + CMPReportUtils.reportedRows);

        if (System.getProperty("run.keepAlive") != null) {
            // Expects "<daemon>,<time>", for example "3,5" for daemon 3 and time 5; both parts are
            // parsed as ints.
            String[] daemonTime = System.getProperty("run.keepAlive").split(",");
            KeepAliveInitConfigs.notifyInitKeepAlive(Integer.parseInt(daemonTime[0]), Integer.parseInt(daemonTime[1]));
            shadowOf(Looper.getMainLooper()).idle();
            KeepLiveParamBuilder params = KeepLiveManagerImpl.getParams();
            // -2 is the default, so it shows that a key was never stored; "nothing" is printed
            // when no keep-alive params were applied.
            System.out.println("== keep-alive stored: daemon " + PreferencesUtils.getIns(app).getInt("extra_daemon", -2)
                    + ", time " + PreferencesUtils.getIns(app).getInt("extra_time", -2) + "; applied: "
                    + (params == null ? "nothing" : "type " + params.getKeepLiveType() + ", interval " + params.getInterval())
                    + "; pending jobs " + ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs());
        }
        if (System.getProperty("run.openId") != null) {
            UnityInvokeBridge.setOpenId(System.getProperty("run.openId"));
            // Runs the work setOpenId posted before the public values are printed again.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== public values after setOpenId: " + UnityInfocUtil.getExtralPublicValues());
        }
    }
}
