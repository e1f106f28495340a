/*
 * Runs main-process flows in one JVM. Settings go through a provider, and cloud config is read
 * both locally and through CloudConfigDataProvider. A local notification goes from
 * LocalNotiController into NotiManagerService's store, is fired by an alarm, then shown, counted
 * and reported. Finally it is tapped into UnityMainActivity. connectNotiService binds the service
 * in-process so the client talks to it as it would across processes. The resident-service test
 * reuses the service Intent the app started at launch.
 */
package com.cmcm.android_plugins.noti;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import com.cmcm.android_plugins.Constants;
import com.cmcm.android_plugins.activity.UnityMainActivity;
import com.cmcm.android_plugins.cube.CloudConfigDataProvider;
import com.cmcm.android_plugins.cube.CubeWrapper;
import com.cmcm.android_plugins.manager.DBManager;
import com.cmcm.android_plugins.noti.client.NotiManager;
import com.cmcm.android_plugins.noti.server.NotiManagerService;
import com.cmcm.android_plugins.preference.impl.Settings;
import com.cmcm.android_plugins.utils.FormatTimeUtils;
import com.cmplay.internalpush.CMPReportUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, cloud config, local notifications, the resident service and the reports in the main
 * process, with NotiManagerService (":service") in the same JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotiFlowTest {
    /**
     * One entry with notiId 10020001, offset 0 and a deep link to chapter 3. NotiRulesTest shows
     * what the limits do: 3 shows a day, a 2-hour gap between shows, and 48 hours of validity;
     * start 0 and end 24 give a window that passes the time check.
     */
    static final String NOTI_CONFIG = "{\"switch\":1,\"max_show_times\":3,\"interval\":2,\"effective_time\":48,"
            + "\"start_time\":0,\"end_time\":24,\"data\":[{\"notiId\":\"10020001\",\"offset\":0,\"title\":\"New chapter\","
            + "\"content\":\"Chapter 3 is out\",\"deep_link\":\"" + Constants.SCHEME + "://chapter?chapterId=3\"}]}";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Both lists are static and fill up across tests; later checks read sentMessages from its
        // end and search reportedRows.
        CMPReportUtils.reportedRows.clear();
        UnityPlayer.sentMessages.clear();
    }

    /** NotiManagerService as the ":service" process runs it, bound by the main process's NotiManager. */
    private void connectNotiService() {
        // The service reads the NOTI table, so the database is opened before the service is
        // created.
        DBManager.init(app);
        // onBind(null) yields the binder. Registering it for the service's component makes the
        // bind in NotiManager.init connect to this instance.
        IBinder binder = Robolectric.buildService(NotiManagerService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotiManagerService.class), binder);
        NotiManager.getInstance().init(app);
        // Idling delivers the connection callback, so the client is bound before anything is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsRoundTripThroughTheProviderKeepsUrlCharacters() {
        // The value mixes characters that mean something in a Uri (/, ?, #, %, space); getting the
        // exact string back shows the provider path keeps them.
        Settings.get().setStringValue("some_key", "a/b?c#d%e f");
        Settings.get().setIntValue("some_int", 42);
        assertEquals("a/b?c#d%e f", Settings.get().getStringValue("some_key", ""));
        assertEquals(42, Settings.get().getIntValue("some_int", 0));
    }

    @Test
    public void cubeConfigIsReadLocallyAndThroughTheProvider() {
        CubeWrapper.getInstance().SyncCubeConfig("noti_section", NOTI_CONFIG);
        assertEquals(3, CubeWrapper.getInstance().GetCloudInteger("noti_section", "max_show_times", 0));
        // getType is how the other process reads; the "section##key" segment picks the value, here
        // the data array.
        String remote = app.getContentResolver().getType(
                Uri.withAppendedPath(CloudConfigDataProvider.getURI(), "noti_section##data"));
        assertTrue(remote, remote.contains("chapterId=3"));
        // An absent key is no value at all, so the other process keeps its default.
        assertNull(app.getContentResolver().getType(
                Uri.withAppendedPath(CloudConfigDataProvider.getURI(), "noti_section##absent")));
    }

    @Test
    public void localNotificationIsStoredAlarmedShownAndTapped() throws Exception {
        CubeWrapper.getInstance().SyncCubeConfig("noti_section", NOTI_CONFIG);
        connectNotiService();

        // The int 0x10020001 matches the configured notiId "10020001"; the stored notification
        // ends up with type 0x10020000.
        LocalNotiController.startSendNoti(0x10020001);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, DatabaseUtils.queryNumEntries(DBManager.getDb(), "NOTI"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Firing the scheduled alarm makes the service take the due notification and show it.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification is posted under the type id 0x10020000, not the id passed in.
        Notification notification = notifications.getNotification(0x10020000);
        assertEquals("noti_1000", notification.getChannelId());
        assertEquals("New chapter", notification.extras.getString(Notification.EXTRA_TITLE));
        // The daily counter key is show_times_ plus today's date, so one show sets it to 1.
        // last_show_time is set, and the row leaves the table.
        String today = "show_times_" + FormatTimeUtils.getYYMMDDString(System.currentTimeMillis());
        assertEquals(1, Settings.get().getIntValue(today, 0));
        assertTrue(Settings.get().getLongValue("last_show_time", 0) > 0);
        assertEquals(0, DatabaseUtils.queryNumEntries(DBManager.getDb(), "NOTI"));
        String typeId = String.valueOf(0x10020000);
        // Rows with action=1 and action=2 appear after the show; action=3 appears only after the
        // tap below.
        assertTrue(CMPReportUtils.reportedRows.contains("pickmylove_active_noti noti_id=" + typeId + "&action=1"));
        assertTrue(CMPReportUtils.reportedRows.contains("pickmylove_active_noti noti_id=" + typeId + "&action=2"));

        // The deep link's host becomes the action extra, and its query parameter becomes an extra
        // of its own.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("chapter", tap.getStringExtra("action"));
        assertEquals("3", tap.getStringExtra("chapterId"));
        ActivityController<UnityMainActivity> launcher = Robolectric.buildActivity(UnityMainActivity.class).setup();
        // The tap reaches the already created activity through newIntent. That reports action=3
        // and sends the parameters to Unity as JSON.
        launcher.newIntent(tap);
        assertTrue(CMPReportUtils.reportedRows.contains("pickmylove_active_noti noti_id=" + typeId + "&action=3"));
        String unity = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertTrue(unity, unity.contains("\"chapterId\":\"3\""));
    }

    @Test
    public void residentServiceShowsForegroundNotificationOnItsChannel() {
        // The app started BackgroundResidentService at launch; its Intent is reused with the
        // foreground action to create and start it.
        Intent start = shadowOf(app).getNextStartedService();
        com.cmcm.android_plugins.service.BackgroundResidentService service = Robolectric
                .buildService(com.cmcm.android_plugins.service.BackgroundResidentService.class,
                        start.setAction("action.foreground.service.com.cmcm.keepalive"))
                .create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The foreground notification uses channel "1001", and at least one channel must be
        // registered.
        assertEquals("1001", notification.getChannelId());
        List<?> channels = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannels();
        assertTrue(channels.size() >= 1);
    }
}
