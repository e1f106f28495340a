/*
 * Checks the rules behind local notifications one at a time. These cover the order in which
 * checkIfSend reports failures and how the service postpones or drops a due notification when the
 * alarm fires. They also cover how the NotiManager client buffers, how NotiStore orders and
 * replaces entries, and how NotiHelper builds the tap Intent. setUp clears the settings and store
 * singletons and loads a base config, so a notification due now passes every check. Each test then
 * changes one setting to trigger one failure. rows() idles the main looper before counting,
 * because writes reach the table through it.
 */
package com.cmcm.android_plugins.noti.server;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.IBinder;
import android.os.Looper;

import com.cmcm.android_plugins.cube.CubeWrapper;
import com.cmcm.android_plugins.manager.DBManager;
import com.cmcm.android_plugins.noti.LocalNotiController;
import com.cmcm.android_plugins.noti.Noti;
import com.cmcm.android_plugins.noti.NotiHelper;
import com.cmcm.android_plugins.noti.client.NotiManager;
import com.cmcm.android_plugins.preference.impl.Settings;
import com.cmcm.android_plugins.preference.impl.SettingsImpl;
import com.cmcm.android_plugins.service.BackgroundResidentService;
import com.cmcm.android_plugins.utils.FormatTimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the local-notification job rests on: send checks, postponing, the client's buffer,
 * the store's queue and the notification itself.
 */
@RunWith(RobolectricTestRunner.class)
public class NotiRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Extra fields are placed before data. A key repeated there, such as switch or start_time,
     * comes after the base value, and the tests expect the later value to take effect.
     */
    private static String config(String extra) {
        return "{\"switch\":1,\"max_show_times\":3,\"interval\":2,\"effective_time\":48,\"start_time\":0,\"end_time\":24"
                + extra + ",\"data\":[{\"notiId\":\"10020001\",\"offset\":0,\"title\":\"t\",\"content\":\"c\",\"deep_link\":\"\"}]}";
    }

    private static Noti noti(long typeId, long when, String title) {
        Noti noti = new Noti();
        noti.setNotiTypeId(typeId);
        noti.setWhen(when);
        noti.setTitle(title);
        noti.setContent("c");
        return noti;
    }

    /**
     * Nulls a static singleton through reflection, so the next access builds a new one for this
     * app.
     */
    private static void resetSingleton(Class<?> clazz, String field) throws Exception {
        Field f = clazz.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        // Settings and the store are process-wide singletons: each test starts from a new app.
        resetSingleton(SettingsImpl.class, "mPreference");
        resetSingleton(NotiStore.class, "sSingleton");
        // The store and rows() read the NOTI table, so the database is opened for the new app.
        DBManager.init(app);
        // Base config: switch on, 3 shows, 2-hour gap, 48 hours of validity and a 0–24 window.
        CubeWrapper.getInstance().SyncCubeConfig("noti_section", config(""));
    }

    private long rows() {
        shadowOf(Looper.getMainLooper()).idle();
        return DatabaseUtils.queryNumEntries(DBManager.getDb(), "NOTI");
    }

    /** A fresh client bound to a fresh service. */
    private NotiManager connectedClient() throws Exception {
        // Clearing sInstance makes getInstance build a client that binds again, rather than
        // keeping a previous test's connection.
        resetSingleton(NotiManager.class, "sInstance");
        IBinder binder = Robolectric.buildService(NotiManagerService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotiManagerService.class), binder);
        NotiManager client = NotiManager.getInstance();
        client.init(app);
        return client;
    }

    @Test
    public void checkIfSendGivesTheFirstFailingCheck() {
        long now = System.currentTimeMillis();
        // Each step adds one more failing input. Here a null noti gives ERR_NOTI_NULL, and a noti
        // 49 hours old is past the 48-hour effective_time.
        assertEquals(LocalNotiController.ERR_NOTI_NULL, LocalNotiController.checkIfSend(null));
        assertEquals(LocalNotiController.CHECK_SUCCESS, LocalNotiController.checkIfSend(noti(1, now, "t")));
        assertEquals(LocalNotiController.ERR_OUT_OF_TIME,
                LocalNotiController.checkIfSend(noti(1, now - TimeUnit.HOURS.toMillis(49), "t")));

        // A show one hour ago is inside the 2-hour gap.
        Settings.get().setLongValue("last_show_time", now - TimeUnit.HOURS.toMillis(1));
        assertEquals(LocalNotiController.ERR_IN_INTERVAL, LocalNotiController.checkIfSend(noti(1, now, "t")));
        Settings.get().setLongValue("last_show_time", 0);

        // With start and end both 0, no hour falls inside the window.
        CubeWrapper.getInstance().SyncCubeConfig("noti_section", config(",\"start_time\":0,\"end_time\":0"));
        assertEquals(LocalNotiController.ERR_TIME_INVALID, LocalNotiController.checkIfSend(noti(1, now, "t")));

        // The window is still invalid, yet the code changes to ERR_BEYOND_MAX_TIMES, so the
        // max-times check runs before the time check.
        Settings.get().setIntValue("show_times_" + FormatTimeUtils.getYYMMDDString(now), 3);
        assertEquals(LocalNotiController.ERR_BEYOND_MAX_TIMES, LocalNotiController.checkIfSend(noti(1, now, "t")));

        // Switch off is returned while both earlier failures are still set, so it is checked first
        // of all.
        CubeWrapper.getInstance().SyncCubeConfig("noti_section", config(",\"switch\":0"));
        assertEquals(LocalNotiController.ERR_SWITCH_OFF, LocalNotiController.checkIfSend(noti(1, now, "t")));
    }

    @Test
    public void processPostponesOrDropsTheDueNoti() throws Exception {
        NotiManager client = connectedClient();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();

        // Last show one hour ago: the due noti moves to lastShow + 2 h + 1000 ms, which with
        // lastShow = now − 1 h is now + 1 h + 1000 ms.
        long lastShow = now - TimeUnit.HOURS.toMillis(1);
        Settings.get().setLongValue("last_show_time", lastShow);
        client.putNoti(noti(0x10020000L, now - 1000, "t"));
        rows();
        // Firing the alarm runs the service's checks on the due noti; rows() idles so the
        // rewritten row is stored.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        rows();
        assertEquals(lastShow + TimeUnit.HOURS.toMillis(2) + 1000L, NotiStore.initAndGet().getNoti().getWhen().longValue());
        Settings.get().setLongValue("last_show_time", 0);

        // With no valid window, the noti moves to the start of tomorrow plus 500 ms.
        CubeWrapper.getInstance().SyncCubeConfig("noti_section", config(",\"start_time\":0,\"end_time\":0"));
        client.putNoti(noti(0x10020000L, now - 1000, "t"));
        rows();
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        rows();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        assertEquals(tomorrow.getTimeInMillis() + 500L, NotiStore.initAndGet().getNoti().getWhen().longValue());

        // With the switch off the noti is dropped, leaving the table empty.
        CubeWrapper.getInstance().SyncCubeConfig("noti_section", config(",\"switch\":0"));
        client.putNoti(noti(0x10020000L, now - 1000, "t"));
        rows();
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        assertEquals(0, rows());
    }

    @Test
    public void startSendNotiMatchesTheHexIdAndMasksTheType() throws Exception {
        connectedClient();
        shadowOf(Looper.getMainLooper()).idle();
        // 0x10020002 matches no configured notiId, so nothing is stored. 0x10020001 matches
        // "10020001" and is stored with type 0x10020000.
        LocalNotiController.startSendNoti(0x10020002);
        assertEquals(0, rows());
        LocalNotiController.startSendNoti(0x10020001);
        assertEquals(1, rows());
        assertEquals(0x10020000L, NotiStore.initAndGet().getNoti().getNotiTypeId().longValue());
    }

    @Test
    public void clientDropsWhenIdleAndBuffersFiveTypesWhileBinding() throws Exception {
        resetSingleton(NotiManager.class, "sInstance");
        // With no init there is no connection, so the noti is dropped rather than kept for later.
        NotiManager.getInstance().putNoti(noti(1, 1, "idle"));
        assertEquals(0, rows());

        NotiManager client = connectedClient();
        // Six types are sent right after init: five rows are kept. A second noti of type 2
        // replaces the first instead of taking a new slot.
        for (int type = 1; type <= 6; type++) {
            client.putNoti(noti(type, type, "first"));
        }
        client.putNoti(noti(2, 2, "replaced"));
        assertEquals(5, rows());
        assertEquals("replaced", DatabaseUtils.stringForQuery(DBManager.getDb(),
                "SELECT TITLE FROM NOTI WHERE NOTI_TYPE_ID = 2", null));
    }

    @Test
    public void storeKeepsOneNotiPerTypeOrderedByWhen() {
        // Entries are keyed by type, so early replaces late for type 1 even though it came last.
        // remove hands entries back by ascending when.
        NotiStore store = NotiStore.initAndGet();
        Noti late = noti(1, 300, "a");
        Noti middle = noti(2, 200, "b");
        Noti early = noti(1, 100, "a2");
        store.updateNoti(late);
        store.updateNoti(middle);
        store.updateNoti(early);
        assertSame(early, store.remove());
        assertSame(middle, store.remove());
        // Once both entries are taken, the store is empty and remove returns null.
        assertNull(store.remove());
    }

    @Test
    public void notificationTakesDeepLinkExtrasOnlyForTheAppScheme() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Noti other = noti(0x10030000L, 0, "t");
        // A deep link with another scheme is not parsed: the tap Intent gets no action extra but
        // is still marked is_local_noti.
        other.setDeeplink("other://chapter?chapterId=3");
        assertTrue(NotiHelper.send(app, other));
        Intent tap = shadowOf(shadowOf(manager).getNotification(0x10030000).contentIntent).getSavedIntent();
        assertFalse(tap.hasExtra("action"));
        assertTrue(tap.getBooleanExtra("is_local_noti", false));

        // A package name that resolves to no launch target makes send return false, and nothing is
        // posted.
        Context noLauncher = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "no.such.app";
            }
        };
        assertFalse(NotiHelper.send(noLauncher, noti(0x10040000L, 0, "t")));
        assertNull(shadowOf(manager).getNotification(0x10040000));
    }

    @Test
    public void residentServiceFallsBackToForegroundStart() {
        final Intent[] foreground = new Intent[1];
        // startService throws IllegalStateException, and startForegroundService records the Intent
        // it receives.
        Context refusing = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("background start not allowed");
            }

            @Override
            public ComponentName startForegroundService(Intent service) {
                foreground[0] = service;
                return service.getComponent();
            }
        };
        // startBackgroundService catches the refusal and retries with startForegroundService,
        // using the foreground action on the same component.
        BackgroundResidentService.startBackgroundService(refusing);
        assertEquals("action.foreground.service.com.cmcm.keepalive", foreground[0].getAction());
        assertEquals(BackgroundResidentService.class.getName(), foreground[0].getComponent().getClassName());
    }
}
