/*
 * Declares the typed get and set methods for string-keyed settings across five value types
 * (boolean, int, long, float, String), each getter taking a default value. Unlike
 * IPreferenceHelper, it has no sync, target or listener methods.
 */
package com.cmcm.android_plugins.preference.interfaces;

public interface ISettings {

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
}
