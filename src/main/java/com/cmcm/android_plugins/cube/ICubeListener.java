/*
 * Typed lookups of a config value by section and key; both implementations return the caller's
 * default when the value cannot be found or read.
 */
package com.cmcm.android_plugins.cube;

public interface ICubeListener {

    float GetCloudFloat(String section, String key, float defaultValue);

    int GetCloudInteger(String section, String key, int defaultValue);

    String GetCloudString(String section, String key, String defaultValue);

    boolean GetCloudBoolean(String section, String key, Boolean defaultValue);
}
