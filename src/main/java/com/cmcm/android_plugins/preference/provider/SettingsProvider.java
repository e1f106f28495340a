/*
 * Lets other processes read and write SettingsImpl values through a ContentProvider, with the
 * URI's last path segment as the key. update writes the value. If SettingsImpl declares a field
 * with that name, the value goes into the field by reflection and then SettingsImpl.sync(key) is
 * called; otherwise the typed setter chosen by KEY_VALUE_TYPE stores it. insert works as a read:
 * it returns a URI whose last segment is the encoded value, taken from the matching field or from
 * the typed getter with KEY_DEFAULT_VALUE. query, getType and delete do nothing. Resolved fields
 * are cached for later calls.
 */
package com.cmcm.android_plugins.preference.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cmcm.android_plugins.app.AppEntry;
import com.cmcm.android_plugins.preference.helper.SettingsHelper;
import com.cmcm.android_plugins.preference.impl.SettingsImpl;
import com.cmcm.android_plugins.utils.ReflectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SettingsProvider extends ContentProvider {

    public static String URI = "";
    /**
     * Refers to AUTHORITY_SUFFIX through the class name, which Java allows before its declaration;
     * both are constants, so the suffix is already in place.
     */
    public final static String URI_FORMAT = "content://%s" + SettingsProvider.AUTHORITY_SUFFIX + "/";
    public static final String AUTHORITY_SUFFIX = ".preference.provider.SettingsProvider";

    /**
     * Appends path unchanged, so callers pass an already encoded value; getUri("5") gives the base
     * URI followed by 5.
     */
    public static Uri getUri(final String path) {
        if (TextUtils.isEmpty(URI)) {
            URI = String.format(Locale.ENGLISH, URI_FORMAT, AppEntry.getApplication().getPackageName());
        }
        return Uri.parse(URI+path);
    }

    /**
     * Holds only fields that were found; a key with no matching field is looked up by reflection
     * again on every call.
     */
    private Map<String, Field> mFields;

    private SettingsImpl mSettings;

    @Override
    public boolean onCreate() {
        mSettings = SettingsImpl.getInstance(getContext().getApplicationContext());
        // Binder threads of several client processes look fields up at once.
        mFields = new ConcurrentHashMap<>();
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable
            String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // insert is a read, not a write: nothing is stored here.
        final String key = uri.getLastPathSegment();
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            final Field field = getField(key);
            // A SettingsImpl field of the same name wins over the typed-getter path, whatever
            // KEY_VALUE_TYPE says.
            if (field != null) {
                return obtainValue(key, field, values);
            } else {
                return obtainValue(key, values);
            }
        } catch (Exception e) {
        }
        // Reached for an empty key or when a reflection exception was swallowed above.
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String
            selection, @Nullable String[] selectionArgs) {
        // Selection arguments are ignored; 1 means the value was written and 0 means it was not.
        return saveData(uri, values) ? 1 : 0;
    }

    /**
     * SettingsImpl.sync(String), looked up once on the first field write and then reused.
     */
    private Method mMethod;

    private boolean saveData(@NonNull Uri uri, @Nullable ContentValues values) {
        final String key = uri.getLastPathSegment();
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // The value is read under the same key as the URI segment; if it is missing, the method
        // returns false before any field lookup.
        final Object value = values.get(key);
        if (value == null) {
            return false;
        }
        final Field field = getField(key);
        if (field == null) {
            return saveData(key, values);
        } else {
            field.setAccessible(true);
            try {
                field.set(mSettings, value);
            } catch (IllegalAccessException e) {
                return false;
            }
            if (mMethod == null) {
                mMethod = ReflectUtils.getMethod(SettingsImpl.class, "sync", String.class);
            }
            mMethod.setAccessible(true);
            try {
                // Runs only after the field already holds the new value, so a failure here returns
                // false while the new value stays in place.
                mMethod.invoke(mSettings, key);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

    }


    /**
     * Used for keys that have no SettingsImpl field; the value is still read under the key itself.
     */
    private boolean saveData(String key, @Nullable ContentValues values) {
        // KEY_VALUE_TYPE selects the type: TYPE_INT, TYPE_BOOLEAN, TYPE_STRING, TYPE_LONG or
        // TYPE_FLOAT. Any other code writes nothing and returns false. obtainValue uses the same
        // codes.
        Integer valueType = values.getAsInteger(SettingsHelper.KEY_VALUE_TYPE);
        if (valueType == null) {
            return false;
        }
        switch (valueType) {
            case SettingsHelper.TYPE_INT: {
                mSettings.setIntValue(key, values.getAsInteger(key));
                break;
            }
            case SettingsHelper.TYPE_BOOLEAN: {
                mSettings.setBooleanValue(key, values.getAsBoolean(key));
                break;
            }
            case SettingsHelper.TYPE_STRING: {
                mSettings.setStringValue(key, values.getAsString(key));
                break;
            }
            case SettingsHelper.TYPE_LONG: {
                mSettings.setLongValue(key, values.getAsLong(key));
                break;
            }
            case SettingsHelper.TYPE_FLOAT: {
                mSettings.setFloatValue(key, values.getAsFloat(key));
                break;
            }
            default:
                return false;
        }
        return true;
    }


    /**
     * Reads the field according to its declared type; a field of any other type leaves the value
     * empty. For example, an int field holding 5 yields the base URI followed by 5. values is only
     * null-checked.
     */
    private Uri obtainValue(String key, Field field, @Nullable ContentValues values) throws
            IllegalArgumentException, IllegalAccessException {
        if (key == null || field == null || values == null) {
            return null;
        }
        field.setAccessible(true);

        String value = "";
        if (field.getType().equals(int.class)) {
            value = field.getInt(mSettings) + "";
        } else if (field.getType().equals(boolean.class)) {
            value = field.getBoolean(mSettings) + "";
        } else if (field.getType().equals(String.class)) {
            // A null String field becomes the text "null" through the concatenation.
            value = field.get(mSettings) + "";
        } else if (field.getType().equals(long.class)) {
            value = field.getLong(mSettings) + "";
        } else if (field.getType().equals(float.class)) {
            value = field.getFloat(mSettings) + "";
        }

        // Encoding keeps the value in a single path segment: "a b" becomes a%20b and "/" becomes
        // %2F.
        return getUri(Uri.encode(value));
    }

    private Uri obtainValue(String key, @Nullable ContentValues values) {
        if (key == null || values == null) {
            return null;
        }
        Integer valueType = values.getAsInteger(SettingsHelper.KEY_VALUE_TYPE);
        if (valueType == null) {
            return null;
        }

        // The default comes from KEY_DEFAULT_VALUE. An unknown type code leaves the
        // value empty, so the URI ends at the base path.
        String value = "";
        switch (valueType) {
            case SettingsHelper.TYPE_INT: {
                value = mSettings.getIntValue(key, values.getAsInteger(SettingsHelper.KEY_DEFAULT_VALUE)) + "";
                break;
            }
            case SettingsHelper.TYPE_BOOLEAN: {
                value = mSettings.getBooleanValue(key, values.getAsBoolean(SettingsHelper.KEY_DEFAULT_VALUE)) + "";
                break;
            }
            case SettingsHelper.TYPE_STRING: {
                value = mSettings.getStringValue(key, values.getAsString(SettingsHelper.KEY_DEFAULT_VALUE)) + "";
                break;
            }
            case SettingsHelper.TYPE_LONG: {
                value = mSettings.getLongValue(key, values.getAsLong(SettingsHelper.KEY_DEFAULT_VALUE)) + "";
                break;
            }
            case SettingsHelper.TYPE_FLOAT: {
                value = mSettings.getFloatValue(key, values.getAsFloat(SettingsHelper.KEY_DEFAULT_VALUE)) + "";
                break;
            }
        }

        return getUri(Uri.encode(value));
    }

    /**
     * Looks in the cache first and stores a field only after reflection finds it.
     */
    private Field getField(String key) {
        Field field = mFields.get(key);
        if (field == null) {
            field = ReflectUtils.getField(SettingsImpl.class, key);
            if (field == null) {
                return null;
            }
            mFields.put(key, field);
        }
        return field;
    }

}
