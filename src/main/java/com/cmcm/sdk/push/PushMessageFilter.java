/*
 * Decides what happens to an incoming push message. "mofang" messages whose targeting conditions
 * match the device are rebroadcast inside the app's own package, "arrive" messages are dropped
 * silently, and every other outcome is reported back as feedback. Targeting conditions are a JSON
 * object whose keys each hold an array of strings such as "in 460,461" or ">= 5.0".
 * checkConditions reads the device values and hands each key to matchConditionArray, which parses
 * each entry into an operator and a comma list and sends it to the integer, version or string
 * matcher. A condition passes only when every entry of every key passes, and no state is kept
 * between calls.
 */
package com.cmcm.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.cmcm.sdk.push.bean.PushMessageHead;
import com.cmcm.sdk.utils.DeviceInfo;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息过滤处理类
 * 对mofang类型消息过滤，符合发送条件的发送到主APK，否则回执处理
 * arrive类型消息不做处理
 * 对其他类型消息都要回执，但是不发送到主APK
 *
 */
public class PushMessageFilter {
    /**
     * 消息处理
     *
     * @param context     上下文
     * @param msg         服务器推送返回消息
     * @param head        接受的服务器对象
     * @param msgcallback 服务器回调ID
     */
    public static void dispatchMessage(Context context, String msg, PushMessageHead head, String msgcallback) {
        // The type test ignores case, so "MoFang" takes this branch too. A mofang message falls
        // through to the feedback call below when its conditions fail or its body is empty.
        if ("mofang".equalsIgnoreCase(head.getType())) {
            if (checkConditions(context, head.getCondJson())) {
                if (!TextUtils.isEmpty(msg)) {
                    Intent intent = new Intent();
                    intent.putExtra("data", msg);
                    intent.setPackage(context.getPackageName());
                    // setPackage limits the broadcast to this app's own package, and the receiver
                    // reads the message body from the "data" extra.
                    intent.setAction("com.cmcm.base.cube.action.push.data.receive");
                    context.sendBroadcast(intent);
                    // Returning here keeps a delivered message from also being reported with
                    // feedback code 4.
                    return;
                }
            }
        } else if ("arrive".equalsIgnoreCase(head.getType())) {
            // Arrive messages end here with neither a broadcast nor feedback.
            return;
        }
        // Reached for unmatched or empty mofang messages and for any type other than mofang or
        // arrive. The callback ID is sent as the push data and platform is passed as 0.
        // reportFeedback sends nothing when both pushid and msgid are empty.
        PushUtil.getInstance().reportFeedback(context, 4, head.getPushid(), head.getMsgid(), msgcallback, 0);
    }

    /**
     * 检查所有过滤条件 当且仅当所有条件满足才返回true，否则返回false
     *
     * @param ctx       上下文
     * @param condition 过滤条件对象
     * @return 是否满足过滤条件
     */
    public static boolean checkConditions(Context ctx, JSONObject condition) {
        // A message with no condition object targets every device.
        if (condition == null) {
            return true;
        }
        // 过滤语言
        String lan = DeviceInfo.getLocale(ctx);
        // 获取设备所在国家
        String country = DeviceInfo.getSimMcc(ctx);
        // APK版本
        String apkversion = DeviceInfo.getAppVersion(ctx, false);
        // APK版本名
        String versionname = DeviceInfo.getAppVersion(ctx, true);
        // 系统语言
        if (!matchConditionArray(condition, lan, "lan")) {
            // Keys are checked in a fixed order and the first failing key ends the check. All
            // device values are read up front, even when an early key fails.
            return false;
        }
        // 国家MCC
        if (!matchConditionArray(condition, country, "mcc")) {
            return false;
        }
        // apk版本
        if (!matchConditionArray(condition, apkversion, "apkversion")) {
            return false;
        }
        // apk版本
        if (!matchConditionArray(condition, apkversion, "versioncode")) {
            // versioncode is compared against the same non-name app version string as apkversion,
            // so both keys filter on that one value.
            return false;
        }
        // apk 版本名称
        if (!matchConditionArray(condition, versionname, "versionname")) {
            return false;
        }
        //系统版本
        if (!matchConditionArray(condition, Build.VERSION.RELEASE, "osversion")) {
            // The OS release string, such as "4.2.2", goes through the dotted-version matcher.
            return false;
        }

        // Reached only when every key present in the object passed. Absent keys pass by default.
        return true;
    }

    /**
     * 和每一个过滤条件数值进行比较
     *
     * @param condition 过滤条件对象
     * @param value     会员APP中设置的值
     * @param key       条件key
     * @return 是否满足本条件
     */
    private static boolean matchConditionArray(JSONObject condition, String value, String key) {
        // optJSONArray yields null when the key is absent or its value is not an array, and either
        // case counts as a match.
        JSONArray array = condition.optJSONArray(key);
        // 如果为空 直接返回
        if (array == null || array.length() == 0) {
            return true;
        }
        //挨个比较每一个条件
        for (int i = 0; i < array.length(); i++) {
            // Each entry is split on single spaces, so "in 460,461" gives operator "in" and the
            // list [460, 461]. Any token after the second is ignored, so the comma list must not
            // contain spaces.
            try {
                //打散
                String[] keys = array.getString(i).split(" ");
                // 格式异常，跳过
                if (keys.length < 2) {
                    // An entry with no space, such as "460", is skipped and neither passes nor
                    // fails the key.
                    continue;
                }
                // 取出条件里运算符
                String op = keys[0];
                // 所有条件list
                List<String> list = Arrays.asList(keys[1].split(","));
                // The key name picks the matcher. apkversion, versioncode and mcc are matched as
                // numbers, osversion and versionname as dotted versions, and lan by prefix or
                // suffix strings. Any other key passes. Entries are ANDed, so one failing entry
                // fails the whole key.
                switch (key) {
                    // 特殊处理APK版本比较
                    case "apkversion":
                        // 不满足 条件 直接返回
                        if (!matchIntList(value, op, list)) {
                            return false;
                        }
                        break;
                    case "versioncode":
                        // 不满足 条件 直接返回
                        if (!matchIntList(value, op, list)) {
                            return false;
                        }
                        break;
                    case "osversion":
                        // 不满足 条件 直接返回
                        if (!matchVersionList(value, op, list)) {
                            return false;
                        }
                        break;
                    case "versionname":
                        // 不满足 条件 直接返回
                        if (!matchVersionList(value, op, list)) {
                            return false;
                        }
                        break;
                    case "mcc":
                        // 对MCC特殊处理
                        if (!matchIntList(value, op, list)) {
                            return false;
                        }
                        break;
                    case "lan":
                        // 对lan特殊处理
                        if (!matchStringList(value, op, list)) {
                            return false;
                        }
                    default:
                        break;
                }


            } catch (JSONException e) {
                // A malformed entry is logged and skipped rather than failing the whole key.
                e.printStackTrace();
            }
        }
        // 一条不满足整个条件不满足
        // 所有条件都要满足才返回true
        return true;
    }

    /**
     * 字符串数组多条件匹配，并且进行条件运算
     *
     * @param value 会员APK中设置的值
     * @param op    条件运算符
     * @param keys  条件集合
     * @return 是否满足条件
     */
    private static boolean matchVersionList(String value, String op, List<String> keys) {

        // 多个条件处理 包含和相等统一处理，任意一个满足即满足条件
        if (op.equals("in") || op.equals("==") || op.equals("=")) {
            // 遍历比较所有条件
            for (String v : keys) {
                // For the membership operators, the test is whether a listed value starts with the
                // device value. Device "4.4" matches "4.4.2", but device "4.4.2" does not match
                // "4.4".
                if (null == v)
                    continue;
                //条件以value开头
                if (v.startsWith(value)) {
                    //直接返回true
                    return true;
                } else if (!TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value)
                    && !"unknown".equalsIgnoreCase(value) && !"PARAM_ERROR".equalsIgnoreCase(value)) {
                    // A real device value that did not prefix this entry moves on to the next
                    // entry. The "null"/"empty" entries below apply only when the device value is
                    // "null", "unknown" or "PARAM_ERROR". An empty device value has already
                    // matched above, since every string starts with an empty string.
                    continue;
                }

                //条件为 null 或者 empty
                else if ("null".equalsIgnoreCase(v) || "empty".equalsIgnoreCase(v)) {
                    // Lets a condition target devices that could not report the value. For
                    // example, "in null" passes when the device value is "unknown".
                    return true;
                }
            }
            // 所有条件都不满足 返回false
            return false;
        }
        //不包含
        else if (op.equals("notin") || op.equals("!=")) {
            // 遍历比较所有条件
            for (String v : keys) {
                // Mirrors the branch above: a hit makes the not-in test fail, and no hit makes it
                // pass.
                if (null == v)
                    continue;
                //条件以value开头
                if (v.startsWith(value)) {
                    //直接返回false
                    return false;
                } else if (!TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value)
                    && !"unknown".equalsIgnoreCase(value) && !"PARAM_ERROR".equalsIgnoreCase(value)) {
                    continue;
                }

                //条件为 null 或者 empty
                else if ("null".equalsIgnoreCase(v) || "empty".equalsIgnoreCase(v)) {
                    // A placeholder device value fails "notin null" or "!= empty".
                    return false;
                }
            }
            // 所有条件都不命中 返回true
            return true;
        }

        //带符的版本处理
        else {
            // 取出第一个要比较的条件
            String v = keys.get(0);
            // Ordering operators compare only against the first listed value, and any further
            // comma-separated values are ignored. compareVersion throws when the device value is
            // null.
            return compareVersion(value, op, v);
        }
    }

    /**
     * 整型数组多条件匹配，并且进行条件运算
     *
     * @param value 会员APK中设置的值
     * @param op    条件运算符
     * @param keys  条件集合
     * @return 是否满足条件
     */
    private static boolean matchIntList(String value, String op, List<String> keys) {
        // 多个条件处理 包含和相等统一处理，任意一个满足即满足条件
        if (op.equals("in") || op.equals("==") || op.equals("=")) {
            // 包含 直接返回true
            if (keys.contains(value))
                return true;
            else if (!TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value)
                && !"unknown".equalsIgnoreCase(value) && !"PARAM_ERROR".equalsIgnoreCase(value)) {
                // Reached when the exact string was not listed and the device value is real. A
                // value that does not parse stays 0 and is still compared numerically, so "0460"
                // matches "460" by number.
                int v = 0;
                try {
                    v = Integer.parseInt(value);
                } catch (Exception e) {

                }
                for (String k : keys) {
                    // Numeric entries are compared as integers. A non-numeric entry, such as
                    // "abc", makes the test pass at once.
                    if (isInteger(k)) {
                        if (v == Integer.parseInt(k)) {
                            return true;
                        }
                    } else {
                        return true;
                    }
                }
                // No numeric entry equalled the device value, for example device 310 against
                // "460,461".
                return false;
            }
            // 遍历比较所有条件
            for (String k : keys) {
                //条件为 null 或者 empty
                if ("null".equalsIgnoreCase(k) || "empty".equalsIgnoreCase(k)) {
                    // An empty or placeholder device value matches only through a "null" or
                    // "empty" entry.
                    return true;
                }
            }
            // 所有条件都不满足 返回false
            return false;
        }
        //不包含
        else if (op.equals("notin") || op.equals("!=")) {
            // 包含 直接返回false
            if (keys.contains(value))
                return false;
            else if (!TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value)
                && !"unknown".equalsIgnoreCase(value) && !"PARAM_ERROR".equalsIgnoreCase(value)) {
                // Uses the same parsing as the membership branch, but any numeric hit or
                // non-numeric entry fails the not-in test.
                int v = 0;
                try {
                    v = Integer.parseInt(value);
                } catch (Exception e) {

                }
                for (String k : keys) {
                    if (isInteger(k)) {
                        if (v == Integer.parseInt(k)) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
                // No listed number equalled the device value, so the device is outside the
                // excluded set.
                return true;
            }
            // 遍历比较所有条件
            for (String k : keys) {
                //条件为 null 或者 empty
                if ("null".equalsIgnoreCase(k) || "empty".equalsIgnoreCase(k)) {
                    // A placeholder device value is excluded by a "null" or "empty" entry.
                    return false;
                }
            }
            // 所有条件都不命中 返回true
            return true;
        }

        //大于小于的都是带符整数
        else {
            int v = 0;
            try {
                // For >, <, >= and <=, the device value is parsed to an int, defaulting to 0 on
                // failure, and compared with the first listed value only. For example, device "23"
                // with ">= 21" returns true.
                v = Integer.parseInt(value);
            } catch (Exception e) {

            }
            // 取出第一个要比较的条件
            String k = keys.get(0);
            //判断是否为纯数字
            if (isInteger(k)) {
                return compareInt(v, op, Integer.parseInt(k));
            } else {
                // A non-numeric bound leaves the test passing.
                return true;
            }
        }
    }

    /**
     * 字符串数组多条件匹配，并且进行条件运算
     *
     * @param value 会员APK中设置的值
     * @param op    条件运算符
     * @param keys  条件集合
     * @return 是否满足条件
     */
    private static boolean matchStringList(String value, String op, List<String> keys) {

        // 多个条件处理 包含和相等统一处理，任意一个满足即满足条件
        if (op.equals("in") || op.equals("==") || op.equals("=")) {
            // 遍历比较所有条件
            for (String v : keys) {
                // Locale matching ignores case and accepts an exact match, a prefix, or a suffix
                // for entries that begin with "_". Device "zh_CN" matches "zh", "zh_cn" and "_CN",
                // but not "CN".
                if (null == v)
                    continue;
                //条件 相等
                else if (v.equalsIgnoreCase(value)) {
                    //直接返回true
                    return true;
                }
                //或者满足开头条件
                else if (value.toLowerCase().startsWith(v.toLowerCase())) {
                    return true;
                }
                // 需要满足结尾条件,这里保证条件需要在结尾"_"开头
                else if (v.startsWith("_") && value.toLowerCase().endsWith(v.toLowerCase())) {
                    return true;
                }
            }
            // 所有条件都不满足 返回false
            return false;
        }
        //不包含
        else if (op.equals("notin") || op.equals("!=")) {
            // 遍历比较所有条件
            for (String v : keys) {
                // Runs the same three tests as the in branch, but a hit now fails the condition.
                if (null == v)
                    continue;
                    //条件 相等
                else if (v.equalsIgnoreCase(value)) {
                    //直接返回false
                    return false;
                }
                //或者满足开头条件
                else if (value.toLowerCase().startsWith(v.toLowerCase())) {
                    return false;
                }
                // 需要满足结尾条件,这里保证条件需要在结尾"_"开头
                else if (v.startsWith("_") && value.toLowerCase().endsWith(v.toLowerCase())) {
                    return false;
                }
            }
            return true;
        }

        // Any operator other than the membership ones, such as ">", leaves the language condition
        // passing.
        return true;
    }

    /**
     * 整型大小比较
     *
     * @param value 当前设备要比较整型数值
     * @param op    运算符 >,<,>=,<=
     * @param key   条件整型数值
     * @return 比较结果
     */
    private static boolean compareInt(int value, String op, int key) {
        // Only the four ordering operators are handled; any other operator string returns true.
        switch (op) {
            case ">":
                return value > key;
            case "<":
                return value < key;
            case ">=":
                return value >= key;
            case "<=":
                return value <= key;

        }
        return true;
    }

    /**
     * 是否为纯整型数字
     *
     * @param str 要判断的字符串
     * @return true 表示纯数字
     */
    private static boolean isInteger(String str) {
        if (null == str || "".equals(str)) {
            return false;
        }
        // Accepts an optional sign followed by digits, such as "-12" or "460", and rejects a
        // dotted version like "5.1". The empty string is excluded before the pattern runs.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * 比较两个版本号
     *
     * @param value 系统版本  4.2.2
     * @param op    比较符号 >, <, >=, <=
     * @param key   要比较的版本号 5.1
     * @return true 表示比较成功
     */
    private static boolean compareVersion(String value, String op, String key) {
        // A null version is rejected with a RuntimeException.
        if (value == null || key == null) {
            throw new RuntimeException("版本号不能为空");
        }
        String[] s1 = value.split("\\.");
        String[] s2 = key.split("\\.");

        // theNumber ends up negative, zero or positive as value is lower than, equal to or higher
        // than key.
        int theNumber = 0;
        //取短处理，因为这里只处理纯数字情况，不做字母比较处理
        int count = Math.min(s1.length, s2.length);
        // i is declared outside the loop so the check after it can tell whether every shared
        // segment was equal.
        int i = 0;
        for (; i < count; i++) {
            String v1 = s1[i];
            String v2 = s2[i];
            //必须为数字
            if (isInteger(v1) && isInteger(v2)) {
                //int 型比较
                int num1 = Integer.parseInt(v1);
                int num2 = Integer.parseInt(v2);
                if (num1 == num2)
                    continue;
                else {
                    // The first differing segment decides. "4.2.2" against "5.1" gives 4 - 5 = -1,
                    // so "<" is true.
                    theNumber = num1 - num2;
                    break;
                }
            }
            //包含非数字，这里不做比较处理，默认返回true
            else {
                // A segment such as "1a" in either version makes the result true whatever the
                // operator.
                return true;
            }
        }
        // All shared segments were equal, so the longer version counts as higher. "5.1" against
        // "5.1.0" gives 2 - 3 = -1.
        if (i == count) {
            //前面数字都相同，那么长的那个比较大
            theNumber = s1.length - s2.length;
        }

        //进行版本比较
        switch (op) {
            case ">":
                return theNumber > 0;
            case "<":
                return theNumber < 0;
            case ">=":
                return theNumber >= 0;
            case "<=":
                return theNumber <= 0;

        }
        // Other operators return true.
        return true;
    }
}
