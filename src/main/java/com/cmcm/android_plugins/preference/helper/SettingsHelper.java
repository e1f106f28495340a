/*
 * Reads and writes typed settings through SettingsProvider, using the content resolver instead of
 * opening the preference file. Each getter puts a type code and the caller's default into
 * ContentValues and calls insert on the key's URI. It then parses the answer from the last path
 * segment of the returned URI and falls back to the default when the URI or segment is missing.
 * Each setter calls update with the value stored under the key name itself, together with the type
 * code.
 */
package com.cmcm.android_plugins.preference.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.android_plugins.preference.provider.SettingsProvider;

public class SettingsHelper {
    /**
     * ContentValues key that carries one of the TYPE_ codes below.
     */
    public static final String KEY_VALUE_TYPE = "key_value_type_settings";
    /**
     * ContentValues key that carries the caller's default for a read.
     */
    public static final String KEY_DEFAULT_VALUE = "key_default_value_settings";

    public static final int TYPE_INT = 1;
    public static final int TYPE_BOOLEAN = 2;
    public static final int TYPE_STRING = 3;
    public static final int TYPE_LONG = 4;
    public static final int TYPE_FLOAT = 5;

    private Context mContext;
    private ContentResolver mResolver;

    public SettingsHelper(Context context) {
        mContext = context;
    }

    /**
     * The resolver is fetched on first use and then cached.
     */
    ContentResolver getResolver() {
        if (mResolver == null) {
            mResolver = mContext.getContentResolver();
        }
        return mResolver;
    }

    public int getIntValue(String key, int defaultValue) {
        ContentValues values = new ContentValues(2);
        values.put(KEY_VALUE_TYPE, TYPE_INT);
        values.put(KEY_DEFAULT_VALUE, defaultValue);
        // insert serves as a read here: the answer comes back encoded in the returned URI, not in
        // a cursor.
        Uri uri = getResolver().insert(SettingsProvider.getUri(key), values);
        if (uri == null) {
            return defaultValue;
        }
        // For example, a returned URI ending in /42 yields the int 42.
        String data = uri.getLastPathSegment();
        if (TextUtils.isEmpty(data)) {
            return defaultValue;
        }
        // Integer.valueOf throws NumberFormatException if the segment is not a decimal int.
        return Integer.valueOf(data);
    }
    
    public void setIntValue(String key, int value) {
        ContentValues values = new ContentValues(2);
        // The value is stored under the setting's own name, and the type code sits beside it under
        // KEY_VALUE_TYPE.
        values.put(key, value);
        values.put(KEY_VALUE_TYPE, TYPE_INT);
        getResolver().update(SettingsProvider.getUri(key), values, null, null);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        ContentValues values = new ContentValues(2);
        values.put(KEY_VALUE_TYPE, TYPE_BOOLEAN);
        values.put(KEY_DEFAULT_VALUE, defaultValue);
        Uri uri = getResolver().insert(SettingsProvider.getUri(key), values);
        if (uri == null) {
            return defaultValue;
        }
        String data = uri.getLastPathSegment();
        if (TextUtils.isEmpty(data)) {
            return defaultValue;
        }
        // Boolean.valueOf returns true only for "true", ignoring case; any other segment gives
        // false.
        return Boolean.valueOf(data);
    }

    public void setBooleanValue(String key, boolean value) {
        ContentValues values = new ContentValues(2);
        values.put(key, value);
        values.put(KEY_VALUE_TYPE, TYPE_BOOLEAN);
        getResolver().update(SettingsProvider.getUri(key), values, null, null);
    }

    public String getStringValue(String key, String defaultValue) {
        ContentValues values = new ContentValues(2);
        values.put(KEY_VALUE_TYPE, TYPE_STRING);
        values.put(KEY_DEFAULT_VALUE, defaultValue);
        Uri uri = getResolver().insert(SettingsProvider.getUri(key), values);
        if (uri == null) {
            return defaultValue;
        }
        String data = uri.getLastPathSegment();
        // An empty result can't be told apart from a missing one, so both return the default.
        if (TextUtils.isEmpty(data)) {
            return defaultValue;
        }
        return data;
    }

    public void setStringValue(String key, String value) {
        ContentValues values = new ContentValues(2);
        values.put(key, value);
        values.put(KEY_VALUE_TYPE, TYPE_STRING);
        getResolver().update(SettingsProvider.getUri(key), values, null, null);
    }

    public long getLongValue(String key, long defaultValue) {
        ContentValues values = new ContentValues(2);
        values.put(KEY_VALUE_TYPE, TYPE_LONG);
        values.put(KEY_DEFAULT_VALUE, defaultValue);
        Uri uri = getResolver().insert(SettingsProvider.getUri(key), values);
        if (uri == null) {
            return defaultValue;
        }
        String data = uri.getLastPathSegment();
        if (TextUtils.isEmpty(data)) {
            return defaultValue;
        }
        // Long.valueOf throws on a segment that is not a decimal long, such as 1.5.
        return Long.valueOf(data);
    }

    public void setLongValue(String key, long value) {
        ContentValues values = new ContentValues(2);
        values.put(key, value);
        values.put(KEY_VALUE_TYPE, TYPE_LONG);
        getResolver().update(SettingsProvider.getUri(key), values, null, null);
    }

    public float getFloatValue(String key, float defaultValue) {
        ContentValues values = new ContentValues(2);
        values.put(KEY_VALUE_TYPE, TYPE_FLOAT);
        values.put(KEY_DEFAULT_VALUE, defaultValue);
        Uri uri = getResolver().insert(SettingsProvider.getUri(key), values);
        if (uri == null) {
            return defaultValue;
        }
        String data = uri.getLastPathSegment();
        if (TextUtils.isEmpty(data)) {
            return defaultValue;
        }
        // Float.valueOf parses text such as 1.5 and throws on a malformed segment.
        return Float.valueOf(data);
    }

    public void setFloatValue(String key, float value) {
        ContentValues values = new ContentValues(2);
        values.put(key, value);
        values.put(KEY_VALUE_TYPE, TYPE_FLOAT);
        getResolver().update(SettingsProvider.getUri(key), values, null, null);
    }
}
