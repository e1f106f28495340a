/*
 * Static helpers that turn second counts into clock strings and Chinese relative-time labels, and
 * format or compare dates. Date formatting uses the default time zone and locale.
 */
package com.cmcm.android_plugins.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormatTimeUtils {
    /**
     * Input of zero or less gives 00:00; under an hour gives minutes:seconds, so 125 gives 02:05;
     * otherwise hours come first, so 3725 gives 01:02:05. From 360000 seconds, 100 hours, the
     * result is capped at 99:59:59.
     */
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;

        if (time <= 0) {
            return "00:00";
        }

        minute = time / 60;
        if (minute < 60) {
            second = time % 60;
            timeStr = unitFormat(minute) + ":" + unitFormat(second);
        } else {
            hour = minute / 60;

            if (hour > 99) {
                return "99:59:59";
            }

            minute = minute % 60;
            second = time - hour * 3600 - minute * 60;

            timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
        }

        return timeStr;
    }

    /**
     * Only 0 to 9 get a leading zero; negatives and larger values are returned as they are.
     */
    public static String unitFormat(int i) {
        String retStr = null;

        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);

        } else {
            retStr = "" + i;
        }

        return retStr;
    }


    /**
     * Uses the largest fitting unit, truncated: 60 seconds or less, negatives included, reads as
     * one minute ago, then minutes, hours, days, weeks under 30 days, 30-day months under 365
     * days, then years. For example 90000 seconds is 25 hours, so 1 day ago.
     */
    public static String transformTimeToDesc(long seconds) {
        String result;
        if (seconds <= 60) {
            result = "1" + "分钟前";
        } else if (seconds / 60 >= 1 && seconds / 60 < 60) {
            result = seconds / 60 + "分钟前";
        } else if (seconds / 3600 >= 1 && seconds / 3600 < 24) {
            result = seconds / 3600 + "小时前";
        } else if (seconds / 86400 >= 1 && seconds / 86400 < 7) {
            result = seconds / 86400 + "天前";
        } else if (seconds / 604800 >= 1 && seconds / 2592000 < 1) {
            result = seconds / 604800 + "周前";
        } else if (seconds / 2592000 >= 1 && seconds / 31536000 < 1) {
            result = seconds / 2592000 + "月前";
        } else {
            result = seconds / 31536000 + "年前";
        }

        return result;
    }

    /**
     * From 24 hours on, shows the date of time, taken as epoch milliseconds, as yyyy-MM-dd.
     */
    public static String transformCommentTime(long diffSeconds, long time) {
        String result;
        if (diffSeconds <= 60) {
            result = "刚刚";
        } else if (diffSeconds / 60 >= 1 && diffSeconds / 60 < 60) {
            result = diffSeconds / 60 + "分钟前";
        } else if (diffSeconds / 3600 >= 1 && diffSeconds / 3600 < 24) {
            result = diffSeconds / 3600 + "小时前";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            result = sdf.format(time);
        }

        return result;
    }

    public static String getYYMMDDString(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(millis);
    }

    /**
     * Both bounds are exclusive.
     */
    public static boolean isInScope(Date startTime, Date endTime, Date currentTime) {
        return currentTime.after(startTime) && currentTime.before(endTime);
    }

    /**
     * Formatting and reparsing drops the time of day, so both dates count from local midnight. An
     * end before the start gives a negative count; any exception, a null date included, gives -1.
     */
    public static int getDaysBetween(Date startTime, Date endTime) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            startTime = sdf.parse(sdf.format(startTime));
            endTime = sdf.parse(sdf.format(endTime));
            Calendar cal = Calendar.getInstance();
            cal.setTime(startTime);
            long time1 = cal.getTimeInMillis();
            cal.setTime(endTime);
            long time2 = cal.getTimeInMillis();
            long between_days = (time2 - time1) / (1000 * 3600 * 24);

            return Integer.parseInt(String.valueOf(between_days));

        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Formats a Date or a Long of epoch milliseconds in the default short style; null or any other
     * type yields an empty string.
     */
    public static String safeFormatDateTime(Object date) {
        String dateTimestr = "";
        try {
            if (date instanceof Date) {
                dateTimestr = DateFormat.getInstance().format(date);
            } else if (date instanceof Long) {
                dateTimestr = DateFormat.getInstance().format(new Date((Long) date));
            }
        } catch (Exception e) {

        }
        return dateTimestr;
    }
}
