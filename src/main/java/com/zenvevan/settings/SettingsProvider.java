package com.zenvevan.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cmcm.android_plugins.utils.ReflectUtils;
import com.umeng.commonsdk.statistics.common.MLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Exposes Settings to other processes, using the last URI path segment as the key. insert acts as
 * a read and returns the value inside a URI; update writes. query returns null and delete returns
 * 0.
 */
public class SettingsProvider extends ContentProvider {

    public static final String AUTHORITY = "com.cmcm.common.tools.settings.SettingsProvider";
    public static final String URI = "content://" + AUTHORITY + "/";

    private Settings mSettings;
    private Map<String, Field> mFields;
    private Method mMethod;

    public static Uri getUri(String key) {
        return Uri.parse(URI + key);
    }

    @Override
    public boolean onCreate() {
        mSettings = Settings.getInstance(getContext().getApplicationContext());
        // Binder threads of several clients look fields up at once.
        mFields = new ConcurrentHashMap<>();
        return false;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        String path = uri.getLastPathSegment();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            Field field = getField(path);

            // A key that matches a Settings field is read from that field. Any other key is read
            // from preferences, using the type code in values.
            return field != null ? obtainValue(path, field, values) : obtainValue(path, values);

        } catch (Exception e) {
            if (MLog.DEBUG) {
                e.printStackTrace();
            }

        }
        // Any exception thrown during the read yields null.
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
            @Nullable String[] selectionArgs) {

        int result = 0;
        // Returns 1 when the value was stored and 0 otherwise. selection is not used.
        if (saveData(uri, values)) {
            result = 1;
        }

        return result;
    }

    private boolean saveData(@NonNull Uri uri, @Nullable ContentValues values) {

        String path = uri.getLastPathSegment();

        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // The new value is stored under the same name as the path. A missing or null value writes
        // nothing.
        Object value = values.get(path);
        if (value == null) {
            return false;
        }

        Field field = getField(path);
        if (field == null) {
            return saveData(path, values);
        }
        field.setAccessible(true);
        try {
            field.set(mSettings, value);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            // IllegalArgumentException: a value of another type than the field's
            return false;
        }

        // sync(String) is looked up once and cached. After the field is set, calling it persists
        // the change.
        if (mMethod == null) {
            mMethod = ReflectUtils.getMethod(Settings.class, "sync", String.class);
        }
        mMethod.setAccessible(true);
        try {
            mMethod.invoke(mSettings, path);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    // Value types: 1 int, 2 boolean, 3 String, 4 long, 5 float
    private boolean saveData(String path, @Nullable ContentValues values) {
        // Without "key_value_type_settings", nothing is written.
        Integer keyType = values.getAsInteger("key_value_type_settings");
        if (keyType == null) {
            return false;
        }
        switch (keyType) {
        case 1:
            mSettings.setIntValue(path, values.getAsInteger(path));
            break;
        case 2:
            mSettings.setBooleanValue(path, values.getAsBoolean(path));
            break;
        case 3:
            mSettings.setStringValue(path, values.getAsString(path));
            break;
        case 4:
            mSettings.setLongValue(path, values.getAsLong(path));
            break;
        case 5:
            mSettings.setFloatValue(path, values.getAsFloat(path));
            break;
        default:
            return false;
        }
        return true;
    }

    private Uri obtainValue(String path, Field field, @Nullable ContentValues values)
            throws IllegalArgumentException, IllegalAccessException {
        if (path == null || field == null || values == null) {
            return null;
        }

        String result = "";
        field.setAccessible(true);
        if (field.getType().equals(int.class)) {
            result += field.getInt(mSettings);
        } else if (field.getType().equals(boolean.class)) {
            result += field.getBoolean(mSettings);
        } else if (field.getType().equals(String.class)) {
            result += field.get(mSettings);
        } else if (field.getType().equals(long.class)) {
            result += field.getLong(mSettings);
        } else if (field.getType().equals(float.class)) {
            result += field.getFloat(mSettings);
        }

        return getUri(Uri.encode(result));
    }

    private Uri obtainValue(String path, @Nullable ContentValues values) {
        if (path == null || values == null) {
            return null;
        }
        String result = "";
        // The default comes from "key_default_value_settings". An unknown type code returns the
        // base URI with nothing appended.
        Integer keyType = values.getAsInteger("key_value_type_settings");
        if (keyType == null) {
            return null;
        }
        switch (keyType) {
        case 1:
            result += mSettings.getIntValue(path,
                    values.getAsInteger("key_default_value_settings"));
            break;
        case 2:
            result += mSettings.getBooleanValue(path,
                    values.getAsBoolean("key_default_value_settings"));
            break;
        case 3:
            result += mSettings.getStringValue(path,
                    values.getAsString("key_default_value_settings"));
            break;
        case 4:
            result += mSettings.getLongValue(path,
                    values.getAsLong("key_default_value_settings"));
            break;
        case 5:
            result += mSettings.getFloatValue(path,
                    values.getAsFloat("key_default_value_settings"));
            break;
        default:
            break;
        }
        return getUri(Uri.encode(result));
    }

    /**
     * Caches Field lookups per key. A key with no field is not cached, so it is looked up again on
     * every call.
     */
    private Field getField(String path) {
        Field field = mFields.get(path);
        if (field == null) {
            field = ReflectUtils.getField(Settings.class, path);
            if (field == null) {
                return null;
            }
            mFields.put(path, field);
        }
        return field;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String s, @Nullable String[] strings) {

        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] strings, @Nullable String s,
            @Nullable String[] strings1, @Nullable String s1) {

        return null;
    }
}
