/*
 * Typed settings stored in the private preference file named by NAME, through one shared
 * PreferenceHelper that is created on first use. The helper is built for SettingsImpl itself, so
 * the object getInstance returns is the helper's reflected target. Each getter and setter
 * delegates to the helper's direct key methods.
 */
package com.cmcm.android_plugins.preference.impl;

import android.content.Context;
import android.support.annotation.Keep;

import com.cmcm.android_plugins.preference.helper.PreferenceHelper;
import com.cmcm.android_plugins.preference.interfaces.IPreferenceHelper;
import com.cmcm.android_plugins.preference.interfaces.ISettings;

public class SettingsImpl implements ISettings {
    /**
     * volatile, so the double-checked creation in getPreference shows other threads a fully built
     * helper.
     */
    private static volatile IPreferenceHelper<SettingsImpl> mPreference;

    private static final String NAME = "cmcm_preference_settings";
    /**
     * The last context passed to getInstance; the instance methods pass it on.
     */
    private static Context mContext;

    public static IPreferenceHelper<SettingsImpl> getPreference(Context context) {
        // The context matters only on the call that creates the helper; later calls ignore it.
        if (mPreference == null) {
            synchronized (SettingsImpl.class) {
                if (mPreference == null) {
                    mPreference = new PreferenceHelper<SettingsImpl>(context, SettingsImpl.class, NAME);
                }
            }
        }
        return mPreference;
    }

    public static SettingsImpl getInstance(Context context) {
        mContext = context;
        // Returns the helper's target, the same object on every call.
        return getPreference(mContext).getTarget();
    }

    @Keep
    public void sync(String name) {
        // Writes the named field of the target to the file if it changed since it was loaded or
        // last written.
        getPreference(mContext).sync(name);
    }

    @Override
    public int getIntValue(String name, int defaultValue) {
        return getPreference(mContext).getIntValue(name, defaultValue);
    }

    @Override
    public void setIntValue(String name, int value) {
        getPreference(mContext).setIntValue(name, value);
    }

    @Override
    public boolean getBooleanValue(String name, boolean defaultValue) {
        return getPreference(mContext).getBooleanValue(name, defaultValue);
    }

    @Override
    public void setBooleanValue(String name, boolean value) {
        getPreference(mContext).setBooleanValue(name, value);
    }

    @Override
    public String getStringValue(String name, String defaultValue) {
        return getPreference(mContext).getStringValue(name, defaultValue);
    }

    @Override
    public void setStringValue(String name, String value) {
        getPreference(mContext).setStringValue(name, value);
    }

    @Override
    public long getLongValue(String name, long defaultValue) {
        return getPreference(mContext).getLongValue(name, defaultValue);
    }

    @Override
    public void setLongValue(String name, long value) {
        getPreference(mContext).setLongValue(name, value);
    }

    @Override
    public float getFloatValue(String name, float defaultValue) {
        return getPreference(mContext).getFloatValue(name, defaultValue);
    }

    @Override
    public void setFloatValue(String name, float value) {
        getPreference(mContext).setFloatValue(name, value);
    }
}
