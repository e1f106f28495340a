/*
 * Tests NotificationHelper as Unity drives it. Saved titles and contents are posted on notify, a
 * click intent reopens UnityMainActivity, and NotificationService arms the next alarm. Titles and
 * contents are saved as "|"-separated lists and shown one per notify, in turn. setUp zeroes the
 * static id and index, drops the cached PendingIntent and clears UnityPlayer.sentMessages, so
 * every test starts counting from 0. Messages to Unity are recorded in order as Object.Method(arg)
 * strings.
 */
package com.cmcm.game.notification;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cmcm.android_plugins.activity.UnityMainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The statics Unity calls, the alarm receiver, the click receiver and the service.
 */
@RunWith(RobolectricTestRunner.class)
public class GameNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // sId numbers the posted notifications and sIndex picks the next title; both are static
        // and would otherwise carry over between tests.
        ReflectionHelpers.setStaticField(NotificationHelper.class, "sId", 0);
        ReflectionHelpers.setStaticField(NotificationHelper.class, "sIndex", 0);
        ReflectionHelpers.setStaticField(NotificationHelper.class, "sPendingIntent", null);
        UnityPlayer.sentMessages.clear();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationHelper.setGameObjectName("Game");
    }

    private void notifyNow() {
        // Uses zero delay and interval; idling the main looper runs the queued work, so the
        // notification is posted before the caller checks.
        NotificationHelper.alarmNotify(app, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unityNotificationIsShownAndItsClickOpensTheLauncher() {
        NotificationHelper.saveNotificationInfo(app, "t1|t2", "c1|c2", "game_noti_small", "game_noti_large");
        notifyNow();

        Notification shown = notifications.getNotification(0);
        assertEquals("my_channel_01", shown.getChannelId());
        assertEquals("t1", shown.extras.getString(Notification.EXTRA_TITLE));
        // Unity is told before and after the post, in that order.
        assertEquals("[Game.OnNotificationPrepareShow(0), Game.OnNotificationShow(1)]", UnityPlayer.sentMessages.toString());
        // Posting records this notification's time, which NotificationService reads later.
        assertTrue(NotificationHelper.getSharedPreferences(app).getLong(NotificationHelper.PREF_PRE_NOTIFICATION_TIME, 0) > 0);

        // Replays the click by passing the saved content intent straight to the receiver.
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        new NotificationClickReceiver().onReceive(app, click);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Game.OnNotificationClick(0)", UnityPlayer.sentMessages.get(2));

        // A non-zero delay schedules exactly one alarm, and cancelAlarm removes it.
        NotificationHelper.alarmNotify(app, 1000, 5000);
        assertEquals(1, alarms.getScheduledAlarms().size());
        NotificationHelper.cancelAlarm(app);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void titlesCycleAndWrapWhenFewerAreSaved() {
        NotificationHelper.saveNotificationInfo(app, "t1|t2", "c1|c2", "game_noti_small", "game_noti_large");
        notifyNow();
        // The second notify, with id 1, takes the second title.
        notifyNow();
        assertEquals("t2", notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        // One title is now saved while the index has moved past it, so the index wraps and "only"
        // is shown.
        NotificationHelper.saveNotificationInfo(app, "only", "c", "game_noti_small", "game_noti_large");
        notifyNow();
        assertEquals("only", notifications.getNotification(2).extras.getString(Notification.EXTRA_TITLE));
        // More titles than contents: the later titles come with no content.
        NotificationHelper.saveNotificationInfo(app, "a|b", "", "game_noti_small", "game_noti_large");
        // The index wraps onto the second of two titles, so "b" is shown with no content.
        notifyNow();
        assertEquals("b", notifications.getNotification(3).extras.getString(Notification.EXTRA_TITLE));

        // Removes every posted notification.
        NotificationHelper.clearNotification(app);
        assertEquals(0, notifications.size());
    }

    @Test
    public void nothingSavedShowsNothing() {
        // With nothing saved, nothing is posted and Unity gets no message.
        notifyNow();
        assertEquals(0, notifications.size());
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    /**
     * Stores preNotifyTime unless it is zero, starts the service once, and returns the next
     * alarm's trigger time minus the time just before the start.
     */
    private long serviceDelay(long preNotifyTime) {
        if (preNotifyTime != 0) {
            NotificationHelper.getSharedPreferences(app).edit()
                    .putLong(NotificationHelper.PREF_PRE_NOTIFICATION_TIME, preNotifyTime).commit();
        }
        long before = System.currentTimeMillis();
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        return alarms.peekNextScheduledAlarm().triggerAtTime - before;
    }

    @Test
    public void serviceArmsTheRestOfTheDay() {
        long day = TimeUnit.HOURS.toMillis(24);
        long slack = 1000;
        // With no previous notification the alarm is a full day away, within one second of slack.
        long none = serviceDelay(0);
        assertTrue(none >= day - slack && none <= day + slack);
        long now = System.currentTimeMillis();
        // Notified 20 hours ago: 24 minus 20 leaves 4 hours.
        long fourHours = serviceDelay(now - TimeUnit.HOURS.toMillis(20));
        assertTrue(Math.abs(fourHours - TimeUnit.HOURS.toMillis(4)) <= slack);
        // Notified 30 hours ago: the day has already passed, so the alarm fires at once.
        assertTrue(Math.abs(serviceDelay(now - TimeUnit.HOURS.toMillis(30))) <= slack);
        // A time 5 hours ahead, as after the clock is set back, gets a full day again.
        long clockBack = serviceDelay(now + TimeUnit.HOURS.toMillis(5));
        assertTrue(clockBack >= day - slack && clockBack <= day + slack);
    }
}
