/*
 * Decides whether a local notification may be built or shown, using cloud settings that
 * CubeWrapper reads from the "noti_section" section and per-day counters kept in Settings.
 * startSendNoti checks notification permission, the cloud switch and the daily cap. It then calls
 * sendInternal, which finds the matching entry in the cloud "data" JSON array, builds a Noti from
 * it and passes it to NotiManager. checkIfSend runs a longer chain of checks on an existing Noti
 * and returns the code of the first check that fails. Each limit has a built-in default that
 * applies when the cloud value is absent.
 */
package com.cmcm.android_plugins.noti;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.android_plugins.AndroidBase;
import com.cmcm.android_plugins.app.AppEntry;
import com.cmcm.android_plugins.cube.CubeWrapper;
import com.cmcm.android_plugins.noti.client.NotiManager;
import com.cmcm.android_plugins.preference.impl.Settings;
import com.cmcm.android_plugins.utils.FormatTimeUtils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotiController {

    private final static String Tag = "LocalNotiController";

    /**
     * Compared with the cloud "switch" integer; any value other than SWITCH_ON counts as off.
     */
    public static int SWITCH_OFF = 0;
    public static int SWITCH_ON = 1;

    //默认的每天最大配置次数
    public static int NOTI_MAX_TIMES_PER_DAY = 3;

    public static String NOTI_SECTION = "noti_section";
    public static String KEY_SWITCH = "switch";
    public static String KEY_START_TIME = "start_time";
    public static String KEY_END_TIME = "end_time";
    public static String KEY_MAX_SHOW_TIMES = "max_show_times";
    public static String KEY_EFFECTIVE_TIME = "effective_time";
    public static String KEY_INTERVAL = "interval";
    public static String KEY_DATA = "data";

    //Noti id前4位用来标识业务类型
    private static final int NOTI_ID_MASK = 0xffff0000;

    /**
     * Results of checkIfSend; because the checks run in a fixed order, only the first failing
     * reason is reported.
     */
    public static final int CHECK_SUCCESS = 0;
    public static final int ERR_SWITCH_OFF = 1;
    public static final int ERR_BEYOND_MAX_TIMES = 2;
    public static final int ERR_IN_INTERVAL = 3;
    public static final int ERR_TIME_INVALID = 4;
    public static final int ERR_NOTI_NULL = 5;
    public static final int ERR_OUT_OF_TIME = 6;

    @Keep
    public static void startSendNoti(int notiId) {
        if (!AndroidBase.checkAllowNotificationPermission(AppEntry.getContext())) {
            Log.d(Tag, "#startSendNoti no Notification Permission");
            return;
        }

        if (!isCubeSwitchOn()) {
            Log.d(Tag, "#startSendNoti cube switch off");
            return;
        }

        if (isBeyondLimitTimes()) {
            Log.d(Tag, "#startSendNoti Beyond Limit Times");
            return;
        }

        sendInternal(notiId);
    }

    //检查是否能够发送该消息
    public static int checkIfSend(Noti noti) {
        if(noti == null) {
            return ERR_NOTI_NULL;
        }

        if (!isCubeSwitchOn()) {
            return ERR_SWITCH_OFF;
        }

        if (isBeyondLimitTimes()) {
            return ERR_BEYOND_MAX_TIMES;
        }

        // With the default 48-hour window, a noti whose time was 50 hours ago gives
        // ERR_OUT_OF_TIME. A time in the future gives a negative offset and passes.
        long offset = System.currentTimeMillis() - noti.getWhen();
        if(offset > TimeUnit.HOURS.toMillis(getEffectiveTime())) {
            return ERR_OUT_OF_TIME;
        }

        // isBeyondTimeInterval is true once enough time has passed since the last show, so false
        // means it is still inside the interval.
        if (!isBeyondTimeInterval()) {
            return ERR_IN_INTERVAL;
        }

        if (!isTimeValid()) {
            return ERR_TIME_INVALID;
        }

        return CHECK_SUCCESS;
    }

    private static void sendInternal(int notiId) {
        // The expected shape is a JSON array of objects with a hex "notiId" string, an "offset" in
        // hours, "title", "content" and "deep_link".
        String notiConfig = CubeWrapper.getInstance().GetCloudString(NOTI_SECTION, KEY_DATA, "");
        if (TextUtils.isEmpty(notiConfig)) {
            Log.d(Tag, "#sendInternal notiConfig is empty.");
            return;
        }

        Noti noti = null;
        try {
            JSONArray array = new JSONArray(notiConfig);
            for (int i = 0; i < array.length(); i++) {
                JSONObject notiJsonObj = array.getJSONObject(i);
                int _notiId = -1;
                try {
                    String idString = notiJsonObj.getString("notiId");
                    // The id is parsed as hex, so "10002" becomes 0x10002 (65538). A missing or
                    // unparsable id leaves -1, so that entry matches only a caller that passed -1.
                    _notiId = Integer.valueOf(idString, 16);
                } catch (Exception e) {
                    Log.d(Tag, "#sendInternal 1 exception: " + e);
                }

                if (notiId == _notiId) {
                    noti = new Noti();
                    // The mask keeps the top 16 bits: 0x00010002 & 0xffff0000 gives 0x00010000
                    // (65536), so all ids sharing those bits get the same type id.
                    long notiTypeId = _notiId & NOTI_ID_MASK;
                    noti.setNotiTypeId(notiTypeId);
                    // Offset is in hours from now; an offset of 2 sets the time 7,200,000 ms
                    // ahead.
                    long offset = notiJsonObj.getInt("offset");
                    noti.setWhen(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(offset));
                    noti.setTitle(notiJsonObj.getString("title"));
                    noti.setContent(notiJsonObj.getString("content"));
                    noti.setDeeplink(notiJsonObj.getString("deep_link"));
                    // The first matching entry wins and any later duplicates are ignored.
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(Tag, "#sendInternal exception: " + e);
            // A matching entry that lacks a field leaves a half-filled noti, which is not sent.
            noti = null;
        }

        Log.d(Tag, "#sendInternal send noti: " + noti);
        if(noti != null) {
            NotiManager.getInstance().putNoti(noti);
        }
    }

    private static boolean isCubeSwitchOn() {
        // Defaults to SWITCH_ON, so notifications are enabled unless the cloud sets some other
        // value.
        int isOn = CubeWrapper.getInstance().GetCloudInteger(NOTI_SECTION, KEY_SWITCH, SWITCH_ON);
        return isOn == SWITCH_ON;
    }

    private static boolean isBeyondLimitTimes() {
        int times = Settings.get().getIntValue(
                "show_times_" + FormatTimeUtils.getYYMMDDString(System.currentTimeMillis()), 0);
        return times >= getMaxDisplayTimesPreDay();
    }


    private static boolean isBeyondTimeInterval() {
        long lastShowTime = getLastShowTime();
        long intervalHours = getTimeInterval();
        // With no recorded show, the stored time is 0 and the check passes; otherwise the default
        // needs 2 hours since the last show.
        return System.currentTimeMillis() - lastShowTime >= TimeUnit.HOURS.toMillis(intervalHours);
    }

    private static boolean isTimeValid() {
        Calendar calendar = Calendar.getInstance();
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        int startTime = getSendStartTime();
        int endTime = getSendEndTime();
        // The window is half-open: defaults of 6 and 22 allow hours 6 through 21. If start is not
        // below end, no hour qualifies.
        return curHour >= startTime && curHour < endTime;
    }

    public static int getSendStartTime() {
        return CubeWrapper.getInstance().GetCloudInteger(NOTI_SECTION, KEY_START_TIME, 6);
    }

    public static int getSendEndTime() {
        return CubeWrapper.getInstance().GetCloudInteger(NOTI_SECTION, KEY_END_TIME, 22);
    }


    public static long getLastShowTime() {
        return Settings.get().getLongValue("last_show_time", 0L);
    }

    public static int getTimeInterval() {
        return CubeWrapper.getInstance().GetCloudInteger(NOTI_SECTION, KEY_INTERVAL, 2);
    }

    public static int getMaxDisplayTimesPreDay() {
        return CubeWrapper.getInstance().GetCloudInteger(NOTI_SECTION, KEY_MAX_SHOW_TIMES, NOTI_MAX_TIMES_PER_DAY);
    }

    private static int getEffectiveTime() {
        return CubeWrapper.getInstance().GetCloudInteger(NOTI_SECTION, KEY_EFFECTIVE_TIME, 48);
    }

}
