package com.cmcm.keepalive.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * 方便简单的使用接口实现
 */
public class PreferencesUtils {

    /**
     * Process-wide singleton. The first caller's context is held for the life of the instance.
     */
    private static volatile PreferencesUtils sInstance;

    private SharedPreferences       sp;
    private SharedPreferences.Editor editor;

    private Context                 ctx;

    /**
     * Once the instance exists, the context passed by later callers is ignored.
     */
    public static PreferencesUtils getIns(Context context) {
        if (sInstance == null) {
            synchronized (PreferencesUtils.class) {
                if (sInstance == null) {
                    sInstance = new PreferencesUtils(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * Initializes the preferences with the given context.
     *
     * @param ctx context used to open the default shared preferences
     */
    private PreferencesUtils(final Context ctx) {
        init(ctx);
    }

    public void init(final Context ctx) {
        init(ctx, null);
    }

    /**
     * Opens the named preferences, or the default ones if the name is empty.
     * Does nothing once preferences have been opened.
     *
     * @param ctx   see {@link #PreferencesUtils(Context)}
     * @param sp_id name of the preferences file
     */
    private void init(final Context ctx, final String sp_id) {

        // Uses the same class lock as getIns. Once sp is set, every later call, including the
        // public init, does nothing, so the first file opened stays in use.
        synchronized (PreferencesUtils.class) {
            if (sp != null) {
                return;
            }
            if (TextUtils.isEmpty(sp_id)) {
                this.ctx = ctx;
                sp = PreferenceManager.getDefaultSharedPreferences(this.ctx);
            } else {
                this.ctx = ctx;
                sp = this.ctx.getSharedPreferences(sp_id, Context.MODE_PRIVATE);
            }
        }

    }

    public String getString(final String key, final String defaultString) {
        return sp.getString(key, defaultString);
    }

    public void putString(final String key, final String s) {
        // Each put opens its own editor. apply() updates memory at once and writes to disk in the
        // background.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, s);
        editor.apply();
    }

    public int getInt(final String key, final int defaultInt) {
        return sp.getInt(key, defaultInt);
    }

    public void putInt(final String key, final int i) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, i);
        editor.apply();
    }

    public void putLong(final String key, final long value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putBoolean(final String key, final boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBoolean(final String key, final boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * The Long default is unboxed, so passing null throws NullPointerException.
     */
    public long getLong(final String key, final Long defaultValue) {
        return sp.getLong(key, defaultValue);
    }


}
