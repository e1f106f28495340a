package com.cmcm.permission.sdk.modle.rulebean.action;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading the rule file's values: booleans are written as 1/0 or true/false, absent strings stay
 * null.
 */
public class Json {
    public static String string(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public static boolean bool(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && json.optInt(key, 0) != 0;
    }

    public static List<String> strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
