/*
 * Mirrors a SharedPreferences file into the private instance fields of a plain settings object and
 * writes changed fields back. The constructor creates two instances of the target class and fills
 * both from the file by field name; the second is kept as a snapshot of the last stored values.
 * Callers change fields on getTarget() and then call sync or syncAll, which compare each field
 * with the snapshot and commit only the differences. The typed get and set methods read and write
 * the file directly and leave both objects untouched.
 */
package com.zenvevan.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.cmcm.android_plugins.preference.interfaces.IPreferenceHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Set;

public class PreferenceHelper<T> implements IPreferenceHelper<T> {

    private T mTarget;
    /**
     * Snapshot of the values last read or written; sync compares against it to skip unchanged
     * fields.
     */
    private T mTargetCopy;
    private SharedPreferences mPreferences;

    /**
     * Holds every key read from the file plus every mapped field name, so syncAll also visits
     * fields that have no entry in the file.
     */
    private Map<String, ?> mPairs;

    /**
     * The target class needs a no-argument constructor that newInstance can call; if it fails, the
     * exception is only printed and the objects stay null.
     */
    public PreferenceHelper(Context context, Class<T> target, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);

        try {
            mTarget = target.newInstance();
            mTargetCopy = target.newInstance();

            if (mPreferences == null) {
                return;
            }

            mPairs = mPreferences.getAll();

            Field[] fields = target.getDeclaredFields();
            for (Field field : fields) {
                int modifiers = field.getModifiers();
                // Only private non-static fields are loaded from the file and added to mPairs.
                if (!Modifier.isPrivate(modifiers) || Modifier.isStatic(modifiers)) {
                    continue;
                }
                String fieldName = field.getName();
                field.setAccessible(true);
                Object value = mPairs.get(fieldName);
                if (value == null) {
                    // An absent key keeps the field's default value and is recorded with a null
                    // value, so syncAll still visits it.
                    mPairs.put(fieldName, null);
                    continue;
                }
                // char and short fields are stored as int, byte arrays as Base64 text.
                if (field.getType().equals(char.class) && value instanceof Integer) {
                    value = (char) (int) (Integer) value;
                } else if (field.getType().equals(short.class) && value instanceof Integer) {
                    value = (short) (int) (Integer) value;
                } else if (field.getType().equals(byte[].class) && value instanceof String) {
                    value = Base64.decode((String) value, Base64.NO_WRAP);
                }
                // Both objects get the same value, so sync sees no change until the caller edits
                // the target. A stored type that does not fit the field throws
                // IllegalArgumentException, which is not among the exceptions caught here.
                field.set(mTarget, value);
                field.set(mTargetCopy, value);
            }

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public T getTarget() {
        return mTarget;
    }

    @Override
    public void syncAll() {
        if (mPairs != null) {
            Set<String> keys = mPairs.keySet();
            for (String key : keys) {
                sync(key);
            }
        }

    }

    @Override
    public void sync(String key) {
        if (mPreferences == null) {
            return;
        }
        try {
            Field field = mTarget.getClass().getDeclaredField(key);
            field.setAccessible(true);
            Object value = field.get(mTarget);
            Object copy = field.get(mTargetCopy);
            // Unchanged values and nulls are skipped, so a String field set back to null is never
            // removed from the file.
            if (value == null || value.equals(copy)) {
                return;
            }
            // The snapshot is updated before the write, so a later sync of the same key sees no
            // difference.
            field.set(mTargetCopy, value);

            SharedPreferences.Editor edit = mPreferences.edit();
            if (field.getType().equals(int.class)) {
                edit.putInt(key, (Integer) value);
            } else if (field.getType().equals(boolean.class)) {
                edit.putBoolean(key, (Boolean) value);
            } else if (field.getType().equals(String.class)) {
                edit.putString(key, (String) value);
            } else if (field.getType().equals(long.class)) {
                edit.putLong(key, (Long) value);
            } else if (field.getType().equals(float.class) || field.getType().equals(double.class)) {
                edit.putFloat(key, ((Number) value).floatValue());
            } else if (field.getType().equals(Set.class)) {
                edit.putStringSet(key, (Set<String>) value);
            } else if (field.getType().equals(short.class)) {
                // short and char are stored as int and converted back in the constructor; byte
                // arrays go in as NO_WRAP Base64 text.
                edit.putInt(key, (Short) value);
            } else if (field.getType().equals(byte[].class)) {
                edit.putString(key, Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
            } else if (field.getType().equals(char.class)) {
                edit.putInt(key, (char) value);
            }
            // commit writes synchronously, once for each changed key; a field of any other type
            // still commits an empty edit.
            edit.commit();

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void registerOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        if (mPreferences != null) {
            mPreferences.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        if (mPreferences != null) {
            mPreferences.unregisterOnSharedPreferenceChangeListener(listener);
        }
    }

    @Override
    public int getIntValue(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    @Override
    public void setIntValue(String key, int value) {
        // Writes straight to the file with commit; mTarget and the snapshot keep their old values.
        mPreferences.edit().putInt(key, value).commit();
    }

    @Override
    public boolean getBooleanValue(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    @Override
    public void setBooleanValue(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    @Override
    public String getStringValue(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    @Override
    public void setStringValue(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    @Override
    public long getLongValue(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    @Override
    public void setLongValue(String key, long value) {
        mPreferences.edit().putLong(key, value).commit();
    }

    @Override
    public float getFloatValue(String key, float defaultValue) {
        return mPreferences.getFloat(key, defaultValue);
    }

    @Override
    public void setFloatValue(String key, float value) {
        mPreferences.edit().putFloat(key, value).commit();
    }
}
