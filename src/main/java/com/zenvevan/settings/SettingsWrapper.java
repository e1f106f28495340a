/*
 * Sends every read as a provider insert whose values carry the expected type and a default, and
 * takes the answer from the last segment of the returned Uri; writes go through update with the
 * value stored under its own key. All keys are fixed constants and the public methods are thin
 * typed wrappers around getString, setString and read.
 */
package com.zenvevan.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.zenvevan.AppEntry;

/**
 * The app layer's account values, read and written through SettingsProvider (insert reads and
 * answers in the Uri's last segment, update writes).
 */
public class SettingsWrapper {
    private static final String KEY_VALUE_TYPE = "key_value_type_settings";
    private static final String KEY_DEFAULT_VALUE = "key_default_value_settings";
    private static final int TYPE_INT = 1;
    private static final int TYPE_STRING = 3;

    private static final String USER_INFO_JSON = "user_info_json";
    private static final String USER_DEVICE_OPENID = "user_device_openid";
    private static final String USER_DEVICE_TOKEN = "user_device_token";
    private static final String DEVICE_ACCESS_LOGIN_TOKEN = "device_access_login_token";
    private static final String SAVE_ACCESS_LOGIN_TOKEN = "save_access_login_token";
    private static final String USER_THIRD_TOKEN = "user_third_token";
    private static final String SAVE_ACCESS_LOGIN_IS_VIP = "save_access_login_is_vip";

    private static final SettingsWrapper sInstance = new SettingsWrapper();

    public static SettingsWrapper getInstance() {
        return sInstance;
    }

    /**
     * Needs AppEntry's context to be set first, as MainActivity does in onCreate before the device
     * login.
     */
    private static ContentResolver resolver() {
        return AppEntry.getContext().getContentResolver();
    }

    private static String read(String key, int type, Object defaultValue) {
        ContentValues values = new ContentValues(2);
        values.put(KEY_VALUE_TYPE, type);
        // Only Integer defaults are stored as numbers; every other default is cast to String.
        if (defaultValue instanceof Integer) {
            values.put(KEY_DEFAULT_VALUE, (Integer) defaultValue);
        } else {
            values.put(KEY_DEFAULT_VALUE, (String) defaultValue);
        }
        Uri uri = resolver().insert(SettingsProvider.getUri(key), values);
        // A null Uri gives null, which callers turn into their own default.
        return uri == null ? null : uri.getLastPathSegment();
    }

    private static String getString(String key) {
        String value = read(key, TYPE_STRING, "");
        // Both a null answer and an empty one come back as "", so callers cannot tell a missing
        // value from an empty string.
        return value == null ? "" : value;
    }

    private static void setString(String key, String value) {
        ContentValues values = new ContentValues(2);
        // The value sits under its key name, next to the type marker, in the same values the
        // provider receives.
        values.put(key, value);
        values.put(KEY_VALUE_TYPE, TYPE_STRING);
        resolver().update(SettingsProvider.getUri(key), values, null, null);
    }

    public void setUserInfoJsonString(String json) {
        setString(USER_INFO_JSON, json);
    }

    public void setUserDeviceOpenid(String openId) {
        setString(USER_DEVICE_OPENID, openId);
    }

    public void setUserDeviceToken(String token) {
        setString(USER_DEVICE_TOKEN, token);
    }

    public String getUserDeviceToken() {
        return getString(USER_DEVICE_TOKEN);
    }

    public void setDeviceAccessLoginToken(String token) {
        setString(DEVICE_ACCESS_LOGIN_TOKEN, token);
    }

    public String getDeviceAccessLoginToken() {
        return getString(DEVICE_ACCESS_LOGIN_TOKEN);
    }

    public String getSaveAccessLoginToken() {
        return getString(SAVE_ACCESS_LOGIN_TOKEN);
    }

    public String getUserThirdToken() {
        return getString(USER_THIRD_TOKEN);
    }

    public int getSaveAccessLoginIsVip() {
        String value = read(SAVE_ACCESS_LOGIN_IS_VIP, TYPE_INT, 0);
        // Null or "" reads as 0 and "1" reads as 1; a non-numeric answer throws
        // NumberFormatException.
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }
}
