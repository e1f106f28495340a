/*
 * Process-wide singleton that routes typed settings reads and writes. In the process that
 * RuntimeCheck reports as the service process, it goes straight to SettingsImpl's preference file;
 * elsewhere it goes through SettingsHelper and the content provider. init must run before any
 * getter or setter, because the routing flag, context and helper are set only there.
 */
package com.cmcm.android_plugins.preference.impl;

import android.content.Context;

import com.cmcm.android_plugins.RuntimeCheck;
import com.cmcm.android_plugins.preference.helper.SettingsHelper;
import com.cmcm.android_plugins.preference.interfaces.ISettings;

public class Settings implements ISettings {
    /**
     * Set once by init; true selects the direct file path over the provider path.
     */
    private boolean mIsServiceProcess;
    private SettingsHelper mHelper;
    private Context mContext;

    /**
     * Returns the instance even before init, when its fields are still null and false.
     */
    public static ISettings get() {
        return Holder.INSTANCE;
    }

    private Settings() {}

    private void initInternal(Context context) {
        mContext = context;
        // Checked once, so the routing stays fixed unless init is called again.
        mIsServiceProcess = RuntimeCheck.isServiceProcess();
        mHelper = new SettingsHelper(context);
    }

    public static void init(Context context) {
        Holder.INSTANCE.initInternal(context);
    }

    @Override
    public int getIntValue(String name, int defaultValue) {
        // Getters use exactly one path and return from it.
        if (mIsServiceProcess) {
            return SettingsImpl.getInstance(mContext).getIntValue(name, defaultValue);
        }
        return mHelper.getIntValue(name, defaultValue);
    }

    @Override
    public void setIntValue(String name, int value) {
        if (mIsServiceProcess) {
            // Setters don't return here: the service process writes the file directly and then
            // also sends the provider update below.
            SettingsImpl.getInstance(mContext).setIntValue(name, value);
        }
        mHelper.setIntValue(name, value);
    }

    @Override
    public boolean getBooleanValue(String name, boolean defaultValue) {
        if (mIsServiceProcess) {
            return SettingsImpl.getInstance(mContext).getBooleanValue(name, defaultValue);
        }
        return mHelper.getBooleanValue(name, defaultValue);
    }

    @Override
    public void setBooleanValue(String name, boolean value) {
        if (mIsServiceProcess) {
            SettingsImpl.getInstance(mContext).setBooleanValue(name, value);
        }
        mHelper.setBooleanValue(name, value);
    }

    @Override
    public String getStringValue(String name, String defaultValue) {
        if (mIsServiceProcess) {
            return SettingsImpl.getInstance(mContext).getStringValue(name, defaultValue);
        }
        return mHelper.getStringValue(name, defaultValue);
    }

    @Override
    public void setStringValue(String name, String value) {
        if (mIsServiceProcess) {
            SettingsImpl.getInstance(mContext).setStringValue(name, value);
        }
        mHelper.setStringValue(name, value);
    }

    @Override
    public long getLongValue(String name, long defaultValue) {
        if (mIsServiceProcess) {
            return SettingsImpl.getInstance(mContext).getLongValue(name, defaultValue);
        }
        return mHelper.getLongValue(name, defaultValue);
    }

    @Override
    public void setLongValue(String name, long value) {
        if (mIsServiceProcess) {
            SettingsImpl.getInstance(mContext).setLongValue(name, value);
        }
        mHelper.setLongValue(name, value);
    }

    @Override
    public float getFloatValue(String name, float defaultValue) {
        if (mIsServiceProcess) {
            return SettingsImpl.getInstance(mContext).getFloatValue(name, defaultValue);
        }
        return mHelper.getFloatValue(name, defaultValue);
    }

    @Override
    public void setFloatValue(String name, float value) {
        if (mIsServiceProcess) {
            SettingsImpl.getInstance(mContext).setFloatValue(name, value);
        }
        mHelper.setFloatValue(name, value);
    }

    /**
     * The JVM creates INSTANCE when Holder is first accessed, lazily and once per class loader.
     */
    private static class Holder {
        private static final Settings INSTANCE = new Settings();
    }
}
