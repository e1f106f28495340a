/*
 * Replays, within one Robolectric JVM, the main process's use of local notifications after
 * start-up. It stores a settings value and a cloud config section and reads both back. It then
 * binds NotiManager to a NotiManagerService built in the same JVM, asks for a notification, and
 * fires the scheduled alarm by hand. Each posted notification is then tapped into
 * UnityMainActivity. Last, it prints the day's show count and the resident service's foreground
 * notification. The steps depend on one another in this order: the database and binder exist
 * before NotiManager is initialised, and the alarm exists before it is fired.
 */
package com.cmcm.android_plugins.run;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.IBinder;
import android.os.Looper;

import com.cmcm.android_plugins.activity.UnityMainActivity;
import com.cmcm.android_plugins.cube.CubeWrapper;
import com.cmcm.android_plugins.manager.DBManager;
import com.cmcm.android_plugins.noti.LocalNotiController;
import com.cmcm.android_plugins.noti.client.NotiManager;
import com.cmcm.android_plugins.noti.server.NotiManagerService;
import com.cmcm.android_plugins.preference.impl.Settings;
import com.cmcm.android_plugins.service.BackgroundResidentService;
import com.cmcm.android_plugins.utils.FormatTimeUtils;
import com.cmplay.internalpush.CMPReportUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * What Unity does in the main process, after the app start: stores a cloud config section
 * ({@code -Dcube.section}, {@code -Dcube.json}), reads it back, and asks for a local notification
 * ({@code -Dnoti.id}, hex). NotiManagerService runs in the same JVM as the ":service" process
 * would; the run fires its alarm, taps the notification and prints each step. Not a test:
 * {@code mvn test -Dtest=LocalNotiRun}.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotiRun {
    /**
     * Default section: switch 1, max_show_times 3, one data entry with notiId "10020001" and
     * offset 0; that id equals the default of -Dnoti.id, so the default run asks for this entry.
     */
    private static final String DEFAULT_JSON = "{\"switch\":1,\"max_show_times\":3,\"interval\":2,\"effective_time\":48,"
            + "\"start_time\":0,\"end_time\":24,\"data\":[{\"notiId\":\"10020001\",\"offset\":0,\"title\":\"新章节\","
            + "\"content\":\"第3章更新了\",\"deep_link\":\"pickmylove://chapter?chapterId=3\"}]}";

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String section = System.getProperty("cube.section", "noti_section");
        String json = System.getProperty("cube.json", DEFAULT_JSON);

        // The value holds '/', '?', '#' and '%', characters with meaning in URIs, and the printed
        // read-back shows whether it comes back unchanged.
        Settings.get().setStringValue("run_key", "a/b?c#d%e");
        System.out.println("== settings read back through the provider: " + Settings.get().getStringValue("run_key", ""));
        CubeWrapper.getInstance().SyncCubeConfig(section, json);
        // -1 is printed when the section has no max_show_times; the data array is read back as its
        // JSON string.
        System.out.println("== cube " + section + ".max_show_times = " + CubeWrapper.getInstance().GetCloudInteger(section, "max_show_times", -1)
                + ", data = " + CubeWrapper.getInstance().GetCloudString(section, "data", ""));

        // The database is initialised before the service is created and bound, and those steps all
        // come before NotiManager.init.
        DBManager.init(app);
        // Creates the service in this JVM and keeps the binder its onBind(null) returns.
        IBinder binder = Robolectric.buildService(NotiManagerService.class).create().get().onBind(null);
        // Registers that binder with the shadow application, so a bindService for
        // NotiManagerService made by NotiManager gets it directly.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotiManagerService.class), binder);
        NotiManager.getInstance().init(app);
        // Robolectric delivers service-connection callbacks on the main looper, so this idle
        // completes the binding before a notification is requested.
        shadowOf(Looper.getMainLooper()).idle();

        // The id is parsed as hexadecimal: the default "10020001" becomes 0x10020001, which is
        // 268566529.
        LocalNotiController.startSendNoti(Integer.parseInt(System.getProperty("noti.id", "10020001"), 16));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== NOTI rows: " + DatabaseUtils.dumpCursorToString(DBManager.getDb().rawQuery("SELECT * FROM NOTI", null)));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm leaves the alarm scheduled, so the next line can still take it.
        System.out.println("== alarm at: " + FormatTimeUtils.safeFormatDateTime(shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime));
        // getNextScheduledAlarm removes the alarm, and sending its PendingIntent replays the alarm
        // firing without waiting for the trigger time.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // The saved intent is the one inside the notification's content PendingIntent, that
            // is, what a tap would deliver.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            System.out.println("== notification: channel " + n.getChannelId() + ", title " + n.extras.getString(Notification.EXTRA_TITLE)
                    + ", text " + n.extras.getString(Notification.EXTRA_TEXT) + ", tap extras " + tap.getExtras());
            // A fresh activity is set up and then receives the tap through onNewIntent, as when
            // the app is already open.
            Robolectric.buildActivity(UnityMainActivity.class).setup().newIntent(tap);
        }
        // The key holds the run day's date from getYYMMDDString, so the count printed is the count
        // for today only.
        String today = "show_times_" + FormatTimeUtils.getYYMMDDString(System.currentTimeMillis());
        System.out.println("== " + today + " = " + Settings.get().getIntValue(today, 0)
                + ", last_show_time = " + Settings.get().getLongValue("last_show_time", 0));
        System.out.println("== Unity messages: " + UnityPlayer.sentMessages);
        System.out.println("== report rows: " + CMPReportUtils.reportedRows);

        BackgroundResidentService resident = Robolectric.buildService(BackgroundResidentService.class,
                new Intent(app, BackgroundResidentService.class).setAction("action.foreground.service.com.cmcm.keepalive"))
                .create().startCommand(0, 1).get();
        Notification foreground = shadowOf(resident).getLastForegroundNotification();
        System.out.println("== resident service foreground notification: channel " + foreground.getChannelId()
                + ", title " + foreground.extras.getString(Notification.EXTRA_TITLE));
    }
}
