/*
 * Declares a typed key-value contract in which every getter takes a key plus a default value and
 * every setter writes one key, for boolean, int, long, float and String values. Callers can sync
 * one key or every key, reach the underlying object of type T through getTarget, and add or remove
 * SharedPreferences change listeners.
 */
package com.cmcm.android_plugins.preference.interfaces;

import android.content.SharedPreferences;

public interface IPreferenceHelper<T> {

    boolean getBooleanValue(final String key, final boolean defaultValue);

    int getIntValue(final String key, final int defaultValue);

    long getLongValue(final String key, final long defaultValue);

    float getFloatValue(final String key, final float defaultValue);

    String getStringValue(final String key, final String defaultValue);

    void setBooleanValue(final String key, final boolean value);

    void setIntValue(final String key, final int value);

    void setLongValue(final String key, final long value);

    void setFloatValue(final String key, final float value);

    void setStringValue(final String key, final String value);

    void sync(final String key);

    void syncAll();

    T getTarget();

    void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

}
