/*
 * Wraps a single preference helper created lazily with double-checked locking; getInstance records
 * the context and returns the helper's target object, and every instance method forwards by name
 * to the helper using that stored context, so getInstance has to run before any getter or setter.
 */
package com.zenvevan.settings;

import android.content.Context;
import android.support.annotation.Keep;

import com.cmcm.android_plugins.preference.interfaces.IPreferenceHelper;

/**
 * The app layer's settings, served to other processes by SettingsProvider; read and written by
 * key through the preference helper.
 */
public class Settings {
    private static final String NAME = "zenvevan_settings";
    /**
     * volatile so a thread that sees it non-null also sees the fully built helper.
     */
    private static volatile IPreferenceHelper<Settings> sPreference;
    /**
     * Overwritten on each getInstance call; the instance methods use whichever context was stored
     * last.
     */
    private static Context sContext;

    public Settings() {
    }

    private static IPreferenceHelper<Settings> getPreference(Context context) {
        if (sPreference == null) {
            synchronized (Settings.class) {
                if (sPreference == null) {
                    // Only the context of the first call is used; later contexts do not rebuild
                    // the helper.
                    sPreference = new PreferenceHelper<Settings>(context, Settings.class, NAME);
                }
            }
        }
        return sPreference;
    }

    public static Settings getInstance(Context context) {
        sContext = context;
        return getPreference(context).getTarget();
    }

    @Keep
    public void sync(String name) {
        getPreference(sContext).sync(name);
    }

    public int getIntValue(String name, int defaultValue) {
        return getPreference(sContext).getIntValue(name, defaultValue);
    }

    public void setIntValue(String name, int value) {
        getPreference(sContext).setIntValue(name, value);
    }

    public boolean getBooleanValue(String name, boolean defaultValue) {
        return getPreference(sContext).getBooleanValue(name, defaultValue);
    }

    public void setBooleanValue(String name, boolean value) {
        getPreference(sContext).setBooleanValue(name, value);
    }

    public String getStringValue(String name, String defaultValue) {
        return getPreference(sContext).getStringValue(name, defaultValue);
    }

    public void setStringValue(String name, String value) {
        getPreference(sContext).setStringValue(name, value);
    }

    public long getLongValue(String name, long defaultValue) {
        return getPreference(sContext).getLongValue(name, defaultValue);
    }

    public void setLongValue(String name, long value) {
        getPreference(sContext).setLongValue(name, value);
    }

    public float getFloatValue(String name, float defaultValue) {
        return getPreference(sContext).getFloatValue(name, defaultValue);
    }

    public void setFloatValue(String name, float value) {
        getPreference(sContext).setFloatValue(name, value);
    }
}
