/*
 * Stores typed settings in one private SharedPreferences file through a lazily built singleton.
 * Each setter writes one key and commits it at once. Each getter hands back the caller's fallback
 * when the key is absent. The permission cloud version pair goes through the int accessors under a
 * fixed key, with 0 as the fallback.
 */
package com.cmcm.permission.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonConfig {
    private final String mFileName = "CommonConfig";

    private Context mContext = null;
    private SharedPreferences mSharedPreferences = null;
    /**
     * Created on the first getInstance call and reused for the life of the process.
     */
    private static CommonConfig mInstance = null;
    public final static String PERMISSION_CLOUD_VERSION = "permission_cloud_version";// 获取云策略的version

    /**
     * Keeps the application context of the first caller. The file is opened only once, here.
     */
    private CommonConfig(Context context) {
        this.mContext = context.getApplicationContext();
        mSharedPreferences = mContext.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used; later calls ignore their argument and return the
     * same instance.
     */
    public static CommonConfig getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CommonConfig(context);
        }
        return mInstance;
    }

    public void setBooleanValue(String key, boolean value) {
        // If the preferences handle was never opened, the write is dropped silently.
        if (mSharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, value);
        // commit writes to disk synchronously and blocks the calling thread; its success result is
        // discarded here and in every other setter.
        editor.commit();
    }

    public void setIntValue(String key, int value) {
        if (mSharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void setLongValue(String key, long value) {
        if (mSharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void setFloatValue(String key, float value) {
        if (mSharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public void setStringValue(String key, String value) {
        if (mSharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * The second argument doubles as the default, returned when the file is not open or the key
     * was never stored.
     */
    public boolean getBooleanValue(String key, boolean value) {
        if (mSharedPreferences == null) {
            return value;
        }
        return mSharedPreferences.getBoolean(key, value);
    }

    public int getIntValue(String key, int value) {
        if (mSharedPreferences == null) {
            return value;
        }
        return mSharedPreferences.getInt(key, value);
    }

    public long getLongValue(String key, long value) {
        if (mSharedPreferences == null) {
            return value;
        }
        return mSharedPreferences.getLong(key, value);
    }

    public float getFloatValue(String key, float value) {
        if (mSharedPreferences == null) {
            return value;
        }
        return mSharedPreferences.getFloat(key, value);
    }

    public String getStringValue(String key, String value) {
        if (mSharedPreferences == null) {
            return value;
        }
        return mSharedPreferences.getString(key, value);
    }

    public int getPermissionCloudVersion() {
        // Returns 0 until setPermissionCloudVersion has stored a value.
        return getIntValue(PERMISSION_CLOUD_VERSION, 0);
    }

    public void setPermissionCloudVersion(int version) {
        setIntValue(PERMISSION_CLOUD_VERSION, version);
    }
}
