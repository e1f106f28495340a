/*
 * Runs the ":service" process paths under Robolectric, with ServiceProcessApplication as the app.
 * It reads cloud config through a provider registered under the main process's authority. It
 * stores and applies keep-alive settings sent with notifyInitKeepAlive, takes an open id from the
 * Unity bridge, and builds report rows. Rows land in the static CMPReportUtils.reportedRows, which
 * setUp empties so each test sees only its own rows. Steps driven by broadcasts take effect only
 * after the main looper is idled, so every send is followed by an idle before any assertion.
 */
package com.cmcm.android_plugins.app;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.cmcm.android_plugins.app.init.KeepAliveInitConfigs;
import com.cmcm.android_plugins.bridge.UnityInvokeBridge;
import com.cmcm.android_plugins.cube.CloudConfigDataProvider;
import com.cmcm.android_plugins.cube.CubeWrapper;
import com.cmcm.android_plugins.cube.LocalConfigDataImpl;
import com.cmcm.android_plugins.preference.impl.Settings;
import com.cmcm.android_plugins.report.pickmylove_active_noti;
import com.cmcm.android_plugins.run.ServiceProcessApplication;
import com.cmcm.keepalive.KeepLiveManagerImpl;
import com.cmcm.keepalive.KeepLiveParamBuilder;
import com.cmcm.keepalive.utils.PreferencesUtils;
import com.cmplay.internalpush.CMPReportUtils;
import com.cmplay.kinfoc.report.UnityInfocUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cloud config (remote side), keep-alive config and open id from Unity, and the reports, in the
 * ":service" process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServiceProcessApplication.class)
public class ServiceProcessFlowsTest {
    /**
     * Each test gets a new application, but statics such as the keep-alive init flag outlive it
     * and must be reset by hand.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The main process's CloudConfigDataProvider: in one JVM the real one would ask itself. */
    public static class MainProcessCubeProvider extends ContentProvider {
        /**
         * Returning true marks the provider as loaded; it keeps no state of its own.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The last path segment holds section and key joined by SECTION_KEY_SEPARATOR. The value
         * is read locally with a null default, so an absent key answers null. A segment without
         * the separator leaves sectionKey one element long, and sectionKey[1] throws.
         */
        @Override
        public String getType(Uri uri) {
            String[] sectionKey = uri.getLastPathSegment().split(CloudConfigDataProvider.SECTION_KEY_SEPARATOR);
            return new LocalConfigDataImpl().GetCloudString(sectionKey[0], sectionKey[1], null);
        }

        /**
         * The remote reads only go through getType, so the other operations return empty results.
         */
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // The list is static and fills up across tests; clearing it keeps index-based checks such
        // as get(0) on this test's rows.
        CMPReportUtils.reportedRows.clear();
    }

    @Test
    public void remoteCubeReadsConvertTheMainProcessAnswer() {
        // Registering this class under CloudConfigDataProvider's authority makes reads from this
        // process resolve to it.
        Robolectric.setupContentProvider(MainProcessCubeProvider.class, CloudConfigDataProvider.getURI().getAuthority());
        // The JSON holds one value per conversion case: an int, a non-numeric string, a string, a
        // zero, a false boolean and a float.
        CubeWrapper.getInstance().SyncCubeConfig("sec", "{\"n\":3,\"bad\":\"x\",\"s\":\"hi\",\"off\":0,\"no\":false,\"f\":1.5}");
        CubeWrapper remote = CubeWrapper.getInstance();
        assertEquals(3, remote.GetCloudInteger("sec", "n", -1));
        // "x" does not parse as an integer, so the caller's default of -1 comes back.
        assertEquals(-1, remote.GetCloudInteger("sec", "bad", -1));
        assertEquals(1.5f, remote.GetCloudFloat("sec", "f", 0f), 0f);
        assertEquals("hi", remote.GetCloudString("sec", "s", "def"));
        // The number 0 and the boolean false both read as false, even with a default of true.
        assertFalse(remote.GetCloudBoolean("sec", "off", true));
        assertFalse(remote.GetCloudBoolean("sec", "no", true));
        // A missing key comes back as null from the provider, so each getter returns its default.
        assertFalse(remote.GetCloudBoolean("sec", "missing", false));
        assertEquals("def", remote.GetCloudString("sec", "missing", "def"));
    }

    @Test
    public void keepAliveConfigFromUnityIsStoredAndAppliedOnChange() throws Exception {
        // The receiver is registered once per process; this test's app is a new one.
        Field initialized = KeepAliveInitConfigs.class.getDeclaredField("isInitialized");
        initialized.setAccessible(true);
        // The field is static, so the target object is null; clearing the flag lets the following
        // init register again in this app.
        initialized.set(null, false);
        KeepAliveInitConfigs.init(app);

        // The first pair (-1, -1) is stored as extra_daemon and applied: the params get type
        // 1|2|4|16|32|64 and interval 3, and one job is scheduled.
        KeepAliveInitConfigs.notifyInitKeepAlive(-1, -1);
        // The receiver runs on the main looper, so idling delivers the broadcast before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, PreferencesUtils.getIns(app).getInt("extra_daemon", 0));
        KeepLiveParamBuilder applied = KeepLiveManagerImpl.getParams();
        assertEquals(1 | 2 | 4 | 16 | 32 | 64, applied.getKeepLiveType());
        assertEquals(3, applied.getInterval());
        assertEquals(1, ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size());

        // Sending the same pair again rebuilds nothing; the params object is the very same
        // instance.
        KeepAliveInitConfigs.notifyInitKeepAlive(-1, -1);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(applied, KeepLiveManagerImpl.getParams());

        // The pair (2, 5) differs from the stored one, so new params with type 2 are built and 5
        // is stored as extra_time.
        KeepAliveInitConfigs.notifyInitKeepAlive(2, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(applied, KeepLiveManagerImpl.getParams());
        assertEquals(2, KeepLiveManagerImpl.getParams().getKeepLiveType());
        assertEquals(5, PreferencesUtils.getIns(app).getInt("extra_time", 0));
    }

    @Test
    public void openIdFromUnityRefreshesPublicValuesAndOddCommandsAreIgnored() throws Exception {
        // The open id reaches the settings through a broadcast, so the looper is idled before
        // extra_open_id is read.
        UnityInvokeBridge.setOpenId("open-42");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("open-42", Settings.get().getStringValue("extra_open_id", ""));
        assertTrue(UnityInfocUtil.getExtralPublicValues().contains("openid=open-42"));

        // Three commands must leave the open id alone: command 1 without extra_open_id, command 1
        // from another package, and command 7.
        app.sendBroadcast(new Intent("unity.invoke.action.command").putExtra("_extra_command", 1));
        // Another app's command: it lacks the signature permission that the bridge asks for.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext("com.other.app", 0).sendBroadcast(new Intent("unity.invoke.action.command")
                .putExtra("_extra_command", 1).putExtra("extra_open_id", "other"));
        app.sendBroadcast(new Intent("unity.invoke.action.command").putExtra("_extra_command", 7)
                .putExtra("extra_open_id", "other"));
        shadowOf(Looper.getMainLooper()).idle();
        // After all three, the value set by setOpenId is still there.
        assertEquals("open-42", Settings.get().getStringValue("extra_open_id", ""));
    }

    @Test
    public void tracerJoinsFieldsInFirstSetOrderAndKeepsThem() {
        // Field order is fixed by the first setter calls. Setting action again later changes its
        // value in place, so action stays first. report keeps the fields, so noti_id=7 is in the
        // second row too.
        pickmylove_active_noti tracer = new pickmylove_active_noti().action(1).noti_id("7");
        tracer.report();
        tracer.action(2);
        tracer.report();
        assertEquals("pickmylove_active_noti action=1&noti_id=7", CMPReportUtils.reportedRows.get(0));
        assertEquals("pickmylove_active_noti action=2&noti_id=7", CMPReportUtils.reportedRows.get(1));
    }
}
