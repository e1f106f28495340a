/*
 * Keeps one process-wide wrapper over the app's default SharedPreferences for the SDK's boolean
 * flags. getIns builds it with double-checked locking; the first context opens the preferences and
 * later contexts have no effect.
 */
package com.cmcm.permission.sdk.util.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The SDK's flags in the app's default preferences. The first context opens the file; later ones
 * are ignored.
 */
public class PreferencesUtils {
    /**
     * Volatile so other threads see a fully built instance in the double-checked getIns.
     */
    private static volatile PreferencesUtils sInstance;

    private SharedPreferences sp;

    private PreferencesUtils(Context context) {
        init(context);
    }

    public static PreferencesUtils getIns(Context context) {
        if (sInstance == null) {
            synchronized (PreferencesUtils.class) {
                // Checked again under the lock so two threads racing here build only one instance.
                if (sInstance == null) {
                    sInstance = new PreferencesUtils(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Calls after the first leave sp as it is, whatever context is passed.
     */
    public void init(Context context) {
        synchronized (PreferencesUtils.class) {
            if (sp == null) {
                sp = PreferenceManager.getDefaultSharedPreferences(context);
            }
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply() writes to disk in the background; the new value is readable at once in this
        // process.
        sp.edit().putBoolean(key, value).apply();
    }
}
