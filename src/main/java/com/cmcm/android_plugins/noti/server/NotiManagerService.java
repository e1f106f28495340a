/*
 * Runs the service side. It holds a time-ordered store of notis, keeps one exact alarm set for the
 * earliest noti, and when the alarm fires decides whether to show, drop or reschedule that noti.
 * All store access runs as messages on InnerHandler, so MSG_NEXT, MSG_INSERT and MSG_PROCESS are
 * handled one at a time on the handler's thread. Binder calls to putNoti only post MSG_INSERT.
 * Each insert and each processed alarm is followed by MSG_NEXT, which re-arms the alarm for
 * whichever noti is now first. The alarm broadcast is caught by a receiver that is registered in
 * onCreate and removed in onDestroy.
 */
package com.cmcm.android_plugins.noti.server;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cmcm.android_plugins.app.AppEntry;
import com.cmcm.android_plugins.noti.INotiManager;
import com.cmcm.android_plugins.noti.LocalNotiController;
import com.cmcm.android_plugins.noti.Noti;
import com.cmcm.android_plugins.noti.NotiHelper;
import com.cmcm.android_plugins.preference.impl.Settings;
import com.cmcm.android_plugins.report.pickmylove_active_noti;
import com.cmcm.android_plugins.utils.FormatTimeUtils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class NotiManagerService extends Service {

    private static final String TAG = "NotiManagerService";

    /**
     * Built with the no-argument constructor while the service object is being created, so it runs
     * on the main thread's looper. Every store read and write goes through this handler.
     */
    private Handler mHandler = new InnerHandler();
    private static final String ACTION_ALARM = "com.comics.pickmylove.alarm.trigger";
    /** Android 12 targets must state a PendingIntent's mutability; nothing fills these in. */
    private static final int IMMUTABLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;

    /**
     * Message codes: MSG_NEXT arms the alarm for the earliest noti, MSG_INSERT stores a noti
     * received over the binder, and MSG_PROCESS handles the earliest noti when the alarm fires.
     */
    private static final int MSG_NEXT = 1001;
    private static final int MSG_INSERT = 1002;
    private static final int MSG_PROCESS = 1003;

    private AlarmManager mAlarmManager;
    private BroadcastReceiver mAlarmReceiver;
    private NotiStore mNotiStore;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "#onCreate");
        // init registers the receiver and loads the store. prepare posts the first MSG_NEXT, which
        // is handled only after onCreate returns.
        init(this);
        // 创建NotificationChannel
        NotiHelper.createNotificationChannel(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void init(Context ctx) {
        if (ctx == null) {
            Log.e(TAG, "#init application context is null!!!");
            return;
        }

        // The receiver only posts MSG_PROCESS rather than handling the noti itself, which keeps
        // all store work on the handler.
        ctx.registerReceiver(mAlarmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e(TAG, "--- onReceive alarm ---" + intent);
                if (intent != null) {
                    if (ACTION_ALARM.equals(intent.getAction())) {
                        // send msg to indicate i want to process one noti
                        mHandler.sendEmptyMessage(MSG_PROCESS);
                    }
                }
            }
        }, new IntentFilter(ACTION_ALARM));

        mAlarmManager = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);
        prepare();
    }

    private void prepare() {
        // NotiStore is a singleton, so the database is read once per process; a recreated service
        // in the same process reuses the existing queue.
        mNotiStore = NotiStore.initAndGet();
        // 从noti store里拿一个noti，并添加一个alarm
        mHandler.sendEmptyMessage(MSG_NEXT);
    }

    private class InnerHandler extends Handler {
        private static final String Tag = "InnerHandler";

        @Override
        public void handleMessage(Message msg) {
            Log.d(Tag, "#handleMessage: msg:" + msg);

            switch (msg.what) {
                case MSG_NEXT:
                    // Peeks without removing. When the store is empty or has no queue, getNoti
                    // returns null and setAlarm leaves any earlier alarm in place.
                    Noti noti = mNotiStore.getNoti();
                    setAlarm(noti);
                    break;
                case MSG_INSERT:
                    Noti newNoti = (Noti) msg.obj;
                    if (newNoti != null) {
                        // updateNoti replaces any stored noti with the same type id, so a newer
                        // noti for that type takes its place at the new time.
                        mNotiStore.updateNoti(newNoti);
                    }
                    sendEmptyMessage(MSG_NEXT);
                    break;
                case MSG_PROCESS:
                    // The noti processed here is whichever is earliest at this moment, which need
                    // not be the one the alarm was set for. If its time has not yet come, process
                    // does nothing and MSG_NEXT re-arms the alarm for it.
                    Noti oldNoti = mNotiStore.getNoti();
                    process(oldNoti);
                    sendEmptyMessage(MSG_NEXT); // 从noti store里拿一个noti，并添加一个alarm
                    break;
            }
        }

        /**
         * Acts only on a noti that is already due. Depending on the code from LocalNotiController,
         * it removes the noti, moves its time later and stores it again, or removes it and shows
         * it.
         */
        private void process(Noti noti) {
            long now = System.currentTimeMillis();
            Log.d(Tag, "#process: noti:" + noti + ", now:" + now + "(" + FormatTimeUtils.safeFormatDateTime(now) + ")");
            /**
             * 检查noti.getWhen()是否不晚于now，
             * 如果是，则由LocalNotiController判断能否发送：
             * 可以发送则发送，否则删除或推迟发送。
             */
            if (noti == null) {
                return; // do nothing
            }

            if (noti.getWhen() <= now) {
                // now >= noti.getWhen(),可以处理本noti
                long oldWhen = noti.getWhen();

                int code = LocalNotiController.checkIfSend(noti);
                Log.d(Tag, "#process: code:" + code);
                switch (code) {
                    // These codes refuse the noti outright, so it is deleted from both queue and
                    // database without being shown.
                    case LocalNotiController.ERR_SWITCH_OFF:
                    case LocalNotiController.ERR_BEYOND_MAX_TIMES:
                    case LocalNotiController.ERR_OUT_OF_TIME:
                        mNotiStore.remove(); // 删除当前noti
                        break;
                    case LocalNotiController.ERR_IN_INTERVAL: // 距上次发送时间没有超过管理器设定的时间间隔
                        long lastShowTime = LocalNotiController.getLastShowTime();
                        // Example: an interval of 2 hours with a last show at 10:00:00 gives a new
                        // time of 12:00:01. With no recorded show, the base is now.
                        long base = lastShowTime > 0 ? lastShowTime : now;
                        long interval = TimeUnit.HOURS.toMillis(LocalNotiController.getTimeInterval());
                        // 注意，必须偏移一些，否则第一条发完之后，第二条会一直报当前禁止时间，造成一直重复
                        long when = base + interval + 1000L;
                        noti.setWhen(when);
                        // updateNoti replaces the queued entry by type id, so this same noti moves
                        // later in the order instead of being added twice.
                        mNotiStore.updateNoti(noti);
                        break;
                    case LocalNotiController.ERR_TIME_INVALID: // 现在的时间不在允许的时间范围内
                        // Builds today's start, today's end and tomorrow's start from the
                        // controller's hours, each at minute, second and millisecond zero.
                        Calendar calendarTodayStart = Calendar.getInstance();
                        calendarTodayStart.set(Calendar.HOUR_OF_DAY, LocalNotiController.getSendStartTime());
                        calendarTodayStart.set(Calendar.MINUTE, 0);
                        calendarTodayStart.set(Calendar.SECOND, 0);
                        calendarTodayStart.set(Calendar.MILLISECOND, 0);

                        Calendar calendarTodayEnd = Calendar.getInstance();
                        calendarTodayEnd.set(Calendar.HOUR_OF_DAY, LocalNotiController.getSendEndTime());
                        calendarTodayEnd.set(Calendar.MINUTE, 0);
                        calendarTodayEnd.set(Calendar.SECOND, 0);
                        calendarTodayEnd.set(Calendar.MILLISECOND, 0);

                        Calendar calendarTomorrow = Calendar.getInstance();
                        calendarTomorrow.add(Calendar.DAY_OF_YEAR, 1);
                        calendarTomorrow.set(Calendar.HOUR_OF_DAY, LocalNotiController.getSendStartTime());
                        calendarTomorrow.set(Calendar.MINUTE, 0);
                        calendarTomorrow.set(Calendar.SECOND, 0);
                        calendarTomorrow.set(Calendar.MILLISECOND, 0);

                        Log.d(Tag, "#process: not in allowed time scope: todayStarting-" + calendarTodayStart.getTimeInMillis()
                        + ", todayEnding-" + calendarTodayEnd.getTimeInMillis()
                        + ", tomorrowStarting-" + calendarTomorrow.getTimeInMillis());
                        // 分两种情况，一个是应该发到明天内容开放时间，一个是发到当天内容开放时间
                        if (oldWhen < calendarTodayStart.getTimeInMillis()) {
                            // 推迟到当天开放时间稍后一点
                            noti.setWhen(calendarTodayStart.getTimeInMillis() + 500L);
                            mNotiStore.updateNoti(noti);
                        } else {
                            // 推迟到明天开放时间稍后一点
                            noti.setWhen(calendarTomorrow.getTimeInMillis() + 500L);
                            mNotiStore.updateNoti(noti);
                        }
                        break;
                    case LocalNotiController.CHECK_SUCCESS:
                        // The noti is removed before sending, so a failed send is not retried.
                        mNotiStore.remove(); // 删除当前noti
                        sendNotification(noti); // 发送noti，成功则刷新发送统计数据
                        break;
                }
            }
        }
    }

    /**
     * Every call builds the same broadcast intent with the same request code 1. With
     * FLAG_UPDATE_CURRENT the new PendingIntent matches the earlier one, so AlarmManager replaces
     * the pending alarm and at most one alarm is set at a time.
     */
    private void setAlarm(Noti noti) {
        if (noti == null) {
            Log.d(TAG, "#setAlarm: noti is null.");
            return;
        }

        PendingIntent pi = PendingIntent.getBroadcast(this, 1, new Intent(ACTION_ALARM), PendingIntent.FLAG_UPDATE_CURRENT | IMMUTABLE);
        Log.d(TAG, "#setAlarm when:" + noti.getWhen());
        // 6.0及以上在低电耗模式下也需要按时触发
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // RTC_WAKEUP takes wall-clock milliseconds, the same scale as noti.getWhen(). A time
            // that has already passed fires at once.
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, noti.getWhen(), pi);
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, noti.getWhen(), pi);
        }
    }

    private void putNotiImpl(Noti newNoti) {
        if (newNoti == null) {
            Log.d(TAG, "#putNoti: noti is null.");
            return;
        }

        // Hands the noti to the handler thread instead of touching the store from the binder
        // thread that called putNoti.
        Message msg = mHandler.obtainMessage(MSG_INSERT);
        msg.obj = newNoti;
        mHandler.sendMessage(msg);
    }

    private void sendNotification(Noti noti) {
        if (noti == null) {
            Log.d(TAG, "#sendNotification noti is null.");
            return;
        }

        // Reported with ACTION_SEND on every attempt and with ACTION_SHOW only after NotiHelper.send
        // succeeds.
        pickmylove_active_noti.reportAll(String.valueOf(noti.getNotiTypeId()), pickmylove_active_noti.ACTION_SEND);

        // The send uses the AppEntry context, not this service.
        boolean success = NotiHelper.send(AppEntry.getContext(), noti);

        Log.d(TAG, "#sendNotification: success-" + success);
        if (success) {
            // 更新统计数据
            // 记录当天发送量
            int show_times = Settings.get().getIntValue("show_times_" + FormatTimeUtils.getYYMMDDString(System.currentTimeMillis()), 0);
            Settings.get().setIntValue("show_times_" + FormatTimeUtils.getYYMMDDString(System.currentTimeMillis()), show_times + 1);
            // 上次发送时间
            Settings.get().setLongValue("last_show_time", System.currentTimeMillis());

            pickmylove_active_noti.reportAll(String.valueOf(noti.getNotiTypeId()), pickmylove_active_noti.ACTION_SHOW);
        }
    }

    // Binder方式
    private final IBinder binder = new INotiManager.Stub() {
        @Override
        public void putNoti(Noti noti) throws RemoteException {

            // Runs on a binder thread. putNotiImpl only posts to the handler and returns without
            // waiting for the store write.
            putNotiImpl(noti);
        }
    };

    @Override
    public void onDestroy() {
        // The alarm receiver goes with this instance; a recreated service registers its own.
        unregisterReceiver(mAlarmReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. onCreate then
        // loads the store and arms the alarm again.
        return START_STICKY;
    }
}
