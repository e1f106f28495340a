/*
 * Binds a plain object to a private SharedPreferences file by reflection. The constructor creates
 * two instances of the class and fills each private, non-static field from the stored entry of the
 * same name. Callers edit the object they get from getTarget, then call sync(name) or syncAll to
 * persist it. A field is written only when its value differs from the copy, which records what was
 * last loaded or written. The typed get and set methods bypass both objects and read or commit
 * single keys directly.
 */
package com.cmcm.android_plugins.preference.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.util.Base64;

import com.cmcm.android_plugins.preference.interfaces.IPreferenceHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Set;

public class PreferenceHelper<T> implements IPreferenceHelper<T> {
    /**
     * Object handed out by getTarget for callers to read and modify.
     */
    private T mTarget;
    /**
     * Last persisted state; sync compares against it to decide whether a field needs writing.
     */
    private T mTargetCopy;
    private SharedPreferences mPreferences;
    /**
     * Entries from getAll at construction, plus a null entry for each private field with no stored
     * value; syncAll walks these keys.
     */
    private Map<String, ?> mPairs;

    @SuppressWarnings("unchecked")
    public PreferenceHelper(Context context, Class<T> clazz, String key) {
        // open preference file
        mPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);

        // init target
        try {
            // The class needs an accessible no-arg constructor; if construction fails, the
            // exception is only printed and mTarget stays null.
            mTarget = clazz.newInstance();
            mTargetCopy = clazz.newInstance();
            // Without a preference file the instances keep their default field values and mPairs
            // stays null, so syncAll does nothing.
            if (mPreferences == null) {
                return;
            }
            mPairs = mPreferences.getAll();

            // load stored values into the private instance fields
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                int mod = field.getModifiers();
                // Only private instance fields are mapped; static fields and public, protected or
                // package fields are skipped.
                if (!(Modifier.isPrivate(mod) && !Modifier.isStatic(mod))) {
                    continue;
                }
                String name = field.getName();
                // Needed so reflection can read and write private fields.
                field.setAccessible(true);
                Object ret = mPairs.get(name);
                if (ret != null) {
                    // char and short fields are stored as int, byte arrays as Base64 text.
                    if (field.getType().equals(char.class) && ret instanceof Integer) {
                        // For example, a stored 65 becomes the char 'A'.
                        ret = (char) (int) (Integer) ret;
                    } else if (field.getType().equals(short.class) && ret instanceof Integer) {
                        ret = (short) (int) (Integer) ret;
                    } else if (field.getType().equals(byte[].class) && ret instanceof String) {
                        ret = Base64.decode((String) ret, Base64.NO_WRAP);
                    }
                    // Setting the same value in both instances marks the field as unchanged, so a
                    // sync right after loading writes nothing.
                    field.set(mTarget, ret);
                    field.set(mTargetCopy, ret);
                } else {
                    // Records a field that has no stored value, so syncAll still visits it and can
                    // persist it once it is set.
                    mPairs.put(name, null);
                }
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
        if (null == mPairs) {
            return;
        }
        // The keys include every entry stored at load time, not only field names; a key with no
        // matching field makes sync print NoSuchFieldException and move on.
        for (String key : mPairs.keySet()) {
            sync(key);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void sync(String key) {
        if (mPreferences == null) {
            return;
        }
        try {
            // The key must match a field name declared on the target's own class exactly.
            Field field = mTarget.getClass().getDeclaredField(key);
            field.setAccessible(true);
            Object value = field.get(mTarget);
            Object copy = field.get(mTargetCopy);
            // A null field is never written, so clearing a value in the object leaves the stored
            // value alone; arrays are compared by identity.
            if (value != null && !value.equals(copy)) {
                // The copy is updated before the type check, so a field of a type not listed below
                // counts as written even though nothing goes into the editor.
                field.set(mTargetCopy, value);
                Editor editor = mPreferences.edit();
                if (field.getType().equals(int.class)) {
                    editor.putInt(key, (Integer) value);
                } else if (field.getType().equals(boolean.class)) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (field.getType().equals(String.class)) {
                    editor.putString(key, (String) value);
                } else if (field.getType().equals(long.class)) {
                    editor.putLong(key, (Long) value);
                } else if (field.getType().equals(float.class)
                        || field.getType().equals(double.class)) {
                    // A double is stored as a float, so 0.1 comes back as about 0.100000001.
                    editor.putFloat(key, ((Number) value).floatValue());
                } else if (field.getType().equals(Set.class)) {
                    editor.putStringSet(key, (Set<String>) value);
                } else if (field.getType().equals(short.class)) {
                    // short and char go into int storage, matching the conversions the constructor
                    // applies on load.
                    editor.putInt(key, (Short) value);
                } else if (field.getType().equals(byte[].class)) {
                    editor.putString(key, Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
                } else if (field.getType().equals(char.class)) {
                    editor.putInt(key, (Character) value);
                }
                // commit writes synchronously on the calling thread, once for each changed field.
                editor.commit();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        if (mPreferences != null) {
            mPreferences.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        if (mPreferences != null) {
            mPreferences.unregisterOnSharedPreferenceChangeListener(listener);
        }
    }

    @Override
    public int getIntValue(String name, int defaultValue) {
        // These direct key methods don't touch mTarget or mTargetCopy, so the reflected object
        // won't see values written here.
        return mPreferences.getInt(name, defaultValue);
    }

    @Override
    public void setIntValue(String name, int value) {
        Editor editor = mPreferences.edit();
        editor.putInt(name, value).commit();
    }

    @Override
    public boolean getBooleanValue(String name, boolean defaultValue) {
        return mPreferences.getBoolean(name, defaultValue);
    }

    @Override
    public void setBooleanValue(String name, boolean value) {
        Editor editor = mPreferences.edit();
        editor.putBoolean(name, value).commit();
    }

    @Override
    public String getStringValue(String name, String defaultValue) {
        return mPreferences.getString(name, defaultValue);
    }

    @Override
    public void setStringValue(String name, String value) {
        Editor editor = mPreferences.edit();
        editor.putString(name, value).commit();
    }

    @Override
    public long getLongValue(String name, long defaultValue) {
        return mPreferences.getLong(name, defaultValue);
    }

    @Override
    public void setLongValue(String name, long value) {
        Editor editor = mPreferences.edit();
        editor.putLong(name, value).commit();
    }

    @Override
    public float getFloatValue(String name, float defaultValue) {
        return mPreferences.getFloat(name, defaultValue);
    }

    @Override
    public void setFloatValue(String name, float value) {
        Editor editor = mPreferences.edit();
        editor.putFloat(name, value).commit();
    }
}
