/*
 * Schedules and shows local notifications for a Unity game. alarmNotify sets an exact wake-up
 * alarm that broadcasts back to this same receiver. onReceive re-arms the alarm with the stored
 * interval and reads the pipe-separated titles and contents that saveNotificationInfo stored. It
 * then shows the next title in rotation through notify and records the show time that
 * NotificationService reads. Scheduling and counter state live in static fields, so it lasts only
 * as long as the process.
 */
package com.cmcm.game.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NotificationHelper extends BroadcastReceiver {
    /**
     * The extra keys ID and FULL_CLASS_NAME are written here into the click intent and read back
     * by NotificationClickReceiver.
     */
    public static final String ID = "ID";
    public static final String FULL_CLASS_NAME = "full_class_name";
    /**
     * Fixed id used when isUpdateIfExist is set, so each such notification replaces the previous
     * one.
     */
    public static final int  NOTIFICATION_ID = 0;
    private static final String PREF_TITLES = "titles";
    private static final String PREF_CONTENTS = "contents";
    private static final String PREF_SMALL_ICON_NAME = "smallIconName";
    private static final String PREF_LARGE_ICON_NAME = "largeIconName";
    /**
     * Public because NotificationService reads this key to time the next alarm.
     */
    public static final String PREF_PRE_NOTIFICATION_TIME = "Pre_Notify_Time";
    private static final String TAG = "NotificationHelper";
    /** Android 12 targets must state a PendingIntent's mutability; nothing fills these in. */
    private static final int IMMUTABLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    private static String sFullClassName;
    public static final String DEFAULT_GAME_OBJECT_NAME = "PandaGame";
    /**
     * Target object for every UnitySendMessage call here and in NotificationClickReceiver.
     */
    public static String sGameObjectName = DEFAULT_GAME_OBJECT_NAME;

    private static long sDelay;
    /**
     * Read by onReceive to re-arm the alarm; zero stops re-arming.
     */
    private static long sRepeatInterval;

    private static boolean sEnableDebug = false;
    public static void setDebugEnable(boolean enable) {
        sEnableDebug = enable;
    }

    /**
     * Next id for non-replacing notifications, incremented after each use; clearNotification
     * cancels ids from this value down to 0.
     */
    private static int sId = 0;
    /**
     * Position in the stored titles for the next alarm notification, kept across broadcasts within
     * the process.
     */
    private static int sIndex = 0;
    /**
     * The alarm's broadcast intent, kept so later alarmNotify or cancelAlarm calls can cancel it
     * and onReceive can re-arm with it.
     */
    public static PendingIntent sPendingIntent;
    private static boolean sIsUpdateIfExist = false;

    public static void log(String logString) {
        if(sEnableDebug) {
            Log.i(TAG, logString);
        }
    }

    public static void setGameObjectName(String objectName) {
        log("setGameObjectName "+ objectName);
        sGameObjectName = objectName;
    }

    /**
     * Has no effect if no alarm was set in this process.
     */
    public static void cancelAlarm(Context context){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(sPendingIntent != null) {
            alarmManager.cancel(sPendingIntent);
        }
    }

    /**
     * Delay and interval are in milliseconds. When both are zero, this sends an immediate
     * broadcast instead of setting an alarm, and onReceive then does not re-arm.
     */
    public static void alarmNotify(Context context, long delay, long repeatInterval) {
        log("alarmNotify delay = " + delay + " ; repeatInterval = " + repeatInterval);
        sDelay = delay;
        sRepeatInterval = repeatInterval;
        if(delay == 0 && repeatInterval == 0) {
            context.sendBroadcast(new Intent(context, NotificationHelper.class));
            return;
        }
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if(sPendingIntent != null){
            alarmManager.cancel(sPendingIntent);
        }
        Intent intent = new Intent(context,NotificationHelper.class);
        // Request code 0 with the same explicit intent yields the same PendingIntent each time, so
        // a new alarm replaces any earlier one.
        sPendingIntent = PendingIntent.getBroadcast(context, 0 , intent, PendingIntent.FLAG_UPDATE_CURRENT | IMMUTABLE);
        // On KitKat and later, a one-shot exact alarm is set and onReceive re-arms it. On older
        // versions the system repeats the inexact alarm itself; for example, a delay of 3600000
        // first fires one hour from now.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ delay, sPendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ delay, sPendingIntent);
        } else {
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ delay, repeatInterval, sPendingIntent);
        }
    }

    private static final String CHANNEL_1 = "my_channel_01";

    /**
     * 发出通知
     * @param context 上下文
     * @param titleText 通知的标题
     * @param contentText 通知的内容
     * @param smallIconName 小图标的资源名
     * @param largeIconName 大图标的资源名
     * @param fullClassName 对应Activity的完整类名
     */
    public static void notify(Context context ,String titleText,String contentText, String smallIconName, String largeIconName, String fullClassName, boolean isUpdateIfExist){
        if(context == null) {
            return;
        }
        log("notify titleText = " + titleText + " ; contentText = " + contentText +" smallIconName : "+smallIconName +" largeIconName:"+largeIconName );
        int id;
        // For example, with sId at 2 and isUpdateIfExist false, the notification uses id 2 and sId
        // becomes 3.
        if(isUpdateIfExist) {
            id = NOTIFICATION_ID;
        } else {
            id = sId;
            sId++;
        }
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        // getIdentifier returns 0 when no drawable with that name exists in the package.
        int smallIconId = resources.getIdentifier(smallIconName, "drawable", packageName);
        log("smallIconId : " + smallIconId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_1);
        builder.setSmallIcon(smallIconId)
                .setContentTitle(titleText)
                .setContentText(contentText)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        resources.getIdentifier(largeIconName, "drawable", packageName)));
        Intent intent = new Intent(context, NotificationClickReceiver.class);
        intent.putExtra(ID, id);
        intent.putExtra(FULL_CLASS_NAME, fullClassName);
        // The notification id is the request code, so a click reports the id and class of the
        // notification tapped; a replacing notification updates its own extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | IMMUTABLE);
        builder.setContentIntent(pendingIntent);
        // Priority applies before Android O; from O on, the channel importance set below governs.
        builder.setPriority(Notification.PRIORITY_HIGH);

        // Auto-cancel dismisses the notification when it is tapped.
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering an existing channel id again does not change the importance the channel
            // was first created with.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_1, "unity_notification", NotificationManager.IMPORTANCE_HIGH);
            mChannel.canBypassDnd();
            mChannel.enableLights(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mChannel.canShowBadge();
            mChannel.enableVibration(true);
            mChannel.getAudioAttributes();
            mChannel.getGroup();
            mChannel.setBypassDnd(true);
            mChannel.setVibrationPattern(new long[]{100, 100, 200});
            mChannel.shouldShowLights();
            notificationManager.createNotificationChannel(mChannel);
        }
        // Posting with an id already showing replaces that notification.
        notificationManager.notify(id, builder.build());
        log(" ==Notify== "+sGameObjectName);
        // Sends sId after any increment, so after a non-replacing notify shown as id 2, Unity
        // receives "3".
        UnityPlayer.UnitySendMessage(sGameObjectName, "OnNotificationShow", "" + sId);
    }

    /**
     * 清除通知
     * @param context 上下文
     */
    public static void clearNotification(Context context){
        // Cancels every id from sId down to 0, which covers each id issued since the last reset,
        // including NOTIFICATION_ID, and then restarts numbering at 0.
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        for(int i = sId; i >= 0; i--){
            notificationManager.cancel(i);
        }
        sId = 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        log("alarm onReceive");
        long repeatInterval = sRepeatInterval;
        // The alarm is re-armed before the stored-data checks, so scheduling continues even when
        // nothing is saved; before KitKat the repeating alarm needs no re-arming.
        if(repeatInterval > 0) {
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + repeatInterval, sPendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + repeatInterval, sPendingIntent);
            }
        }
        final NotificationInfo notificationInfo = getNotificationInfo(context);
        // With nothing saved, the default "" splits into a single empty title, and no notification
        // is shown.
        if(notificationInfo.titles.length == 1 && TextUtils.isEmpty(notificationInfo.titles[0])){
            return;
        }
        // Wraps the index when the saved title list has shrunk since the last broadcast.
        if(sIndex >= notificationInfo.titles.length){
            sIndex = 0;
        }
        prepareNotify(notificationInfo);
        // contents uses the titles' index; a title with no content of its own shows none.
        notify(context, notificationInfo.titles[sIndex],
                sIndex < notificationInfo.contents.length ? notificationInfo.contents[sIndex] : "",
                notificationInfo.smallIconName,
                notificationInfo.largeIconName, "", false);
        // The time stored here lets NotificationService compute the delay until the next
        // notification.
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(PREF_PRE_NOTIFICATION_TIME, System.currentTimeMillis());
        editor.commit();
        editor.apply();
        sIndex++;
    }

    /**
     * 在发送通知前通知Unity
     * @param info 待发送的通知信息
     */
    private void prepareNotify(NotificationInfo info){
        log("prepareNotify " + sGameObjectName);
        // Sends sId, which is the id the following non-replacing notify call will use.
        UnityPlayer.UnitySendMessage(sGameObjectName, "OnNotificationPrepareShow", "" + sId);
        if(sIndex >= info.titles.length){
            sIndex = 0;
        }
    }

    /**
     * 保存添加通知的参数
     * @param context 上下文
     * @param smallIconName 小图标的文件名
     * @param largeIconName 大图标的文件名
     * @param titleText 通知的标题
     * @param contentText 通知的内容
     */
    public static void saveNotificationInfo(Context context, String titleText, String contentText, String smallIconName, String largeIconName){
        // Multiple titles or contents are packed into one string separated by "|", as
        // arrayToString builds it; each call overwrites all four stored values.
        log("saveNotificationInfo");
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_TITLES, titleText);
        editor.putString(PREF_CONTENTS, contentText);
        editor.putString(PREF_SMALL_ICON_NAME, smallIconName);
        editor.putString(PREF_LARGE_ICON_NAME, largeIconName);
        editor.commit();
        editor.apply();
    }

    /**
     * 获取储存的通知参数
     * @param context 上下文
     * @return 通知参数
     */
    public static NotificationInfo getNotificationInfo(Context context){
        // Missing keys default to "", which becomes a one-element array holding an empty string.
        NotificationInfo notificationInfo = new NotificationInfo();
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        String titles = sharedPreferences.getString(PREF_TITLES, "");
        String contents = sharedPreferences.getString(PREF_CONTENTS, "");
        notificationInfo.titles = stringToArray(titles);
        notificationInfo.contents = stringToArray(contents);
        notificationInfo.smallIconName = sharedPreferences.getString(PREF_SMALL_ICON_NAME, "");
        notificationInfo.largeIconName = sharedPreferences.getString(PREF_LARGE_ICON_NAME, "");
        return notificationInfo;
    }

    /**
     * 将String数组转换为String字符窜。String字符串中以"|"作为分隔符
     * @param array String数组
     * @return String字符串
     */
    public static String arrayToString(String[] array){
        // Joins with no trailing separator; {"a","b"} gives "a|b" and an empty array gives "".
        String result = "";
        for(int i=0; i<array.length; i++){
            result += array[i];
            if(i != array.length-1){
                result += "|";
            }
        }
        return result;
    }

    /**
     * 将String字符串以"|"作为分隔符转化为String数组
     * @param result String字符串
     * @return String数组
     */
    public static String[] stringToArray(String result){
        // The pipe is escaped because split takes a regex; trailing empty pieces are dropped, so
        // "a|b|" gives ["a","b"] while "" gives [""]. An element that contains "|" comes back
        // split.
        return result.split("\\|");
    }

    /**
     * 获取保存SharedPreferences对象
     * @param context 上下文
     * @return SharedPreferences对象
     */
    public static SharedPreferences getSharedPreferences(Context context){
        // The same private "notification" preferences file is used by the helper and by
        // NotificationService.
        return context.getSharedPreferences("notification", Context.MODE_PRIVATE);
    }

    /**
     * contents may be shorter than titles; onReceive shows an empty text for titles without a
     * matching content.
     */
    public static class NotificationInfo{
        public String[] titles;
        public String[] contents;
        public String smallIconName;
        public String largeIconName;
    }
}
