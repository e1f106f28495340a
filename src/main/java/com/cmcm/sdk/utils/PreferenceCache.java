/*
 * Stores push settings in one private SharedPreferences file per app, with a soft-referenced
 * in-memory map in front of it. putValue writes through to the file and then to the map, and
 * getValue answers from the map or falls back to a typed read from the file. removePref and
 * clearPrefs clear both layers. Because a SoftReference holds the map, the garbage collector may
 * drop it at any time; reads then go to the file again, and putCachedValue starts a new map.
 * putValue, getValue and removePref synchronize on the class.
 */
package com.cmcm.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 底层使用sharedPreferences作为数据缓存
 * 这里添加一级缓存在内存，使用软引用作为引用
 */
class PreferenceCache {
    /**
     * One map for all keys, created lazily by putCachedValue; the reference or the map it holds
     * may be null.
     */
    private static SoftReference<Map<String, Object>> cache;
    private static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            return null;
        }
        // The file name is the package name followed by "PushConfig_Pref", for example
        // "com.example.appPushConfig_Pref".
        return context.getSharedPreferences(context.getPackageName() + "PushConfig_Pref", Context.MODE_PRIVATE);
    }

    private static Object getCachedValue(String key) {
        if (cache != null) {
            Map<String, Object> map = cache.get();
            if (map != null) {
                // A missing key and a key cached as null both give null, so callers cannot tell
                // them apart and read the file again.
                return map.get(key);
            }
        }
        return null;
    }

    private static void putCachedValue(String key, Object value) {
        Map<String, Object> map = null;
        if (cache == null) {
            map = new HashMap<>();
            cache = new SoftReference<>(map);
        } else {
            map = cache.get();
            if (map == null) {
                map = new HashMap<>();
                cache = new SoftReference<>(map);
            }
        }
        map.put(key, value);
    }

    private static void clearCachedValues() {
        if (cache != null) {
            Map<String, Object> map = cache.get();
            if (map != null) {
                // Only the map's entries are cleared; the SoftReference itself is kept for reuse.
                map.clear();
            }
        }
    }

    static synchronized <T> void putValue(Context context, String key, T value) {
        SharedPreferences pref = getPreferences(context);
        if (pref == null) {
            return;
        }
        Object cacheV = getCachedValue(key);
        // value must not be null. When it equals the cached value the write is skipped, which
        // works only while the map survives; otherwise the file is written again.
        if (value.equals(cacheV)) {
            return;
        }

        SharedPreferences.Editor mPrefEdit = pref.edit();
        // Only Boolean, String, Integer, Long and Float values reach the editor.
        if (value instanceof Boolean) {
            mPrefEdit.putBoolean(key, (Boolean) value);
        }
        if (value instanceof String) {
            mPrefEdit.putString(key, (String) value);
        }
        if (value instanceof Integer) {
            mPrefEdit.putInt(key, (Integer) value);
        }
        if (value instanceof Long) {
            mPrefEdit.putLong(key, (Long) value);
        }
        if (value instanceof Float) {
            mPrefEdit.putFloat(key, (Float) value);
        }

        // commit writes synchronously on the calling thread before the map is updated.
        mPrefEdit.commit();
        putCachedValue(key, value);
    }

    static synchronized String getValue(Context context, String key, String type) {
        Object cacheV = getCachedValue(key);
        if (cacheV != null) {
            // Cached values become text by concatenation, so Integer 5 gives "5" and Boolean true
            // gives "true".
            return cacheV + "";
        } else {
            // On a miss the typed read is cached even when it is null, so a key absent from the
            // file returns the text "null".
            Object v = getTypedValue(context, key, type);
            putCachedValue(key, v);
            return v + "";
        }
    }

    private static Object getTypedValue(Context context, String key, String type) {
        Object result = null;
        // A key absent from the file returns null instead of the type's default. type must be
        // non-null because equalsIgnoreCase is called on it, and an unmatched type also returns
        // null.
        if (!containsKey(context, key)) {
            return result;
        }

        if (type.equalsIgnoreCase("string")) {
            result = getStringPref(context, key, null);
        } else if (type.equalsIgnoreCase("boolean")) {
            result = getBooleanPref(context, key, false);
        } else if (type.equalsIgnoreCase("int")) {
            result = getIntPref(context, key, 0);
        } else if (type.equalsIgnoreCase("long")) {
            result = getLongPref(context, key, 0);
        } else if (type.equalsIgnoreCase("float")) {
            result = getFloatPref(context, key, 0.0f);
        } else if (type.equalsIgnoreCase("string_set")) {
            result = getStringPref(context, key, null);
        }
        return result;
    }

    /**
     * Get the String preferences value
     * @return String value
     */
    static String getStringPref(Context context, String key, String defaultValue) {
        SharedPreferences pref = getPreferences(context);
        if (pref == null) {
            return defaultValue;
        }
        return pref.getString(key, defaultValue);
    }

    /**
     * Get the integer preferences value
     * @return integer value
     * @throws ClassCastException
     */
    static int getIntPref(Context context, String key, int defaultValue) {
        SharedPreferences pref = getPreferences(context);
        if (pref == null) {
            return defaultValue;
        }
        return pref.getInt(key, defaultValue);
    }

    /**
     * Get the float peferences value
     * @return float value
     */
    static float getFloatPref(Context context, String key, float defaultValue) {
        SharedPreferences pref = getPreferences(context);
        if (pref == null) {
            return defaultValue;
        }
        return pref.getFloat(key, defaultValue);
    }

    /**
     * Get the booleab preferences value
     * @return boolean value
     */
    static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        SharedPreferences pref = getPreferences(context);
        if (pref == null) {
            return defaultValue;
        }
        return pref.getBoolean(key, defaultValue);
    }

    static long getLongPref(Context context, String key, long defaultValue) {
        SharedPreferences pref = getPreferences(context);
        if (pref == null) {
            return defaultValue;
        }
        return pref.getLong(key, defaultValue);
    }

    /**
     * Check if the preferences contains key.
     * @return boolean
     */
    static boolean containsKey(Context context, String key) {
        SharedPreferences pref = getPreferences(context);
        if (pref == null) {
            return false;
        }

        return pref.contains(key);
    }
    /**
     * Removes the preference form the specified pref file
     */
    static synchronized void removePref(Context context, String key) {
        SharedPreferences pref = getPreferences(context);
        if (pref == null) {
            return;
        }
        SharedPreferences.Editor prefEdit = pref.edit();
        prefEdit.remove(key);
        prefEdit.commit();
        // A cached null makes the next getValue read the preferences again.
        putCachedValue(key, null);
    }
    /**
     * clear the preferences
     */
    static void clearPrefs(Context context) {
        SharedPreferences pref = getPreferences(context);
        SharedPreferences.Editor prefEdit = pref.edit();
        prefEdit.clear();
        prefEdit.commit();
        clearCachedValues();
    }

    static Map<String, ?> getAllPrefs(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getAll();
    }
}
