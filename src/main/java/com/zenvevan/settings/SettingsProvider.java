/*
 * Exposes the Settings singleton to other processes as a content provider keyed by the last URI
 * path segment. insert serves as the read: it returns the current value encoded as the last
 * segment of a URI built by getUri. update serves as the write and returns 1 on success and 0
 * otherwise. Both first look for a field of that name on Settings through a cached reflection
 * lookup. If there is none, they fall back to Settings' typed getters and setters, chosen by the
 * SettingsHelper type code in the ContentValues.
 */
package com.zenvevan.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cmcm.android_plugins.preference.helper.SettingsHelper;
import com.cmcm.android_plugins.utils.ReflectUtils;
import com.umeng.commonsdk.statistics.common.MLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SettingsProvider extends ContentProvider {

    public static final String AUTHORITY = "com.cmcm.common.tools.settings.SettingsProvider";
    /**
     * Base of every URI; a key or a value is appended to it as one path segment.
     */
    public static final String URI = "content://" + AUTHORITY + "/";

    private Settings mSettings;
    private Map<String, Field> mFields;
    private Method mMethod;

    /**
     * getUri("volume") appends volume to URI as the final path segment.
     */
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
        // A URI ending in /volume gives the key volume; a URI with no path returns null.
        String path = uri.getLastPathSegment();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            Field field = getField(path);

            // With a field, its current value is read and values only needs to be non-null;
            // without one, the type code and default in values decide the read.
            return field != null ? obtainValue(path, field, values) : obtainValue(path, values);

        } catch (Exception e) {
            // Any reflection or conversion failure yields a null URI; the stack trace is printed
            // only when MLog.DEBUG is set.
            if (MLog.DEBUG) {
                e.printStackTrace();
            }

        }
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
            @Nullable String[] selectionArgs) {

        // The selection arguments are ignored; the key comes from the URI path alone.
        int result = 0;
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

        // The new value is stored in values under the key itself, for example put("volume", 3) for
        // a URI ending in /volume.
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
            // The field of the shared Settings instance is changed before sync runs, so a failed
            // sync returns false with the field already changed.
            field.set(mSettings, value);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            // IllegalArgumentException: a value of another type than the field's
            return false;
        }

        if (mMethod == null) {
            // The sync method is looked up once and reused for every later write.
            mMethod = ReflectUtils.getMethod(Settings.class, "sync", String.class);
        }
        mMethod.setAccessible(true);
        try {
            // Calls Settings' sync with the key after the field has changed.
            mMethod.invoke(mSettings, path);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    // Value types: SettingsHelper.TYPE_INT, TYPE_BOOLEAN, TYPE_STRING, TYPE_LONG, TYPE_FLOAT
    private boolean saveData(String path, @Nullable ContentValues values) {
        // Without KEY_VALUE_TYPE, nothing is written.
        Integer keyType = values.getAsInteger(SettingsHelper.KEY_VALUE_TYPE);
        if (keyType == null) {
            return false;
        }
        switch (keyType) {
        case SettingsHelper.TYPE_INT:
            // Each setter receives the value stored under the key, converted by ContentValues to
            // the type that the type code names.
            mSettings.setIntValue(path, values.getAsInteger(path));
            break;
        case SettingsHelper.TYPE_BOOLEAN:
            mSettings.setBooleanValue(path, values.getAsBoolean(path));
            break;
        case SettingsHelper.TYPE_STRING:
            mSettings.setStringValue(path, values.getAsString(path));
            break;
        case SettingsHelper.TYPE_LONG:
            mSettings.setLongValue(path, values.getAsLong(path));
            break;
        case SettingsHelper.TYPE_FLOAT:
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

        // A field of any other type leaves result empty, so the URI is the base URI with an empty
        // final segment.
        String result = "";
        field.setAccessible(true);
        if (field.getType().equals(int.class)) {
            result += field.getInt(mSettings);
        } else if (field.getType().equals(boolean.class)) {
            result += field.getBoolean(mSettings);
        } else if (field.getType().equals(String.class)) {
            // Concatenating a null String field gives the text null.
            result += field.get(mSettings);
        } else if (field.getType().equals(long.class)) {
            result += field.getLong(mSettings);
        } else if (field.getType().equals(float.class)) {
            result += field.getFloat(mSettings);
        }

        // Uri.encode escapes characters such as / and spaces, so the value stays one path segment
        // that getLastPathSegment decodes.
        return getUri(Uri.encode(result));
    }

    private Uri obtainValue(String path, @Nullable ContentValues values) {
        if (path == null || values == null) {
            return null;
        }
        String result = "";
        // The default comes from KEY_DEFAULT_VALUE. An unknown type code returns the
        // base URI with nothing appended.
        Integer keyType = values.getAsInteger(SettingsHelper.KEY_VALUE_TYPE);
        if (keyType == null) {
            return null;
        }
        switch (keyType) {
        case SettingsHelper.TYPE_INT:
            result += mSettings.getIntValue(path,
                    values.getAsInteger(SettingsHelper.KEY_DEFAULT_VALUE));
            break;
        case SettingsHelper.TYPE_BOOLEAN:
            result += mSettings.getBooleanValue(path,
                    values.getAsBoolean(SettingsHelper.KEY_DEFAULT_VALUE));
            break;
        case SettingsHelper.TYPE_STRING:
            result += mSettings.getStringValue(path,
                    values.getAsString(SettingsHelper.KEY_DEFAULT_VALUE));
            break;
        case SettingsHelper.TYPE_LONG:
            result += mSettings.getLongValue(path,
                    values.getAsLong(SettingsHelper.KEY_DEFAULT_VALUE));
            break;
        case SettingsHelper.TYPE_FLOAT:
            result += mSettings.getFloatValue(path,
                    values.getAsFloat(SettingsHelper.KEY_DEFAULT_VALUE));
            break;
        default:
            break;
        }
        return getUri(Uri.encode(result));
    }

    private Field getField(String path) {
        // Found fields are cached per key; a key with no field is not cached, so each request for
        // it repeats the reflection lookup.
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

        // delete, getType and query are not supported and return 0 or null.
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
