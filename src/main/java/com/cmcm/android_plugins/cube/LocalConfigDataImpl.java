/*
 * Reads config values in the main process. Each section is stored in Settings, under the section
 * name, as a JSON object string. Each getter parses that string and reads the key with the
 * matching JSONObject opt method. An empty section name, a missing or empty stored value, or text
 * that fails to parse gives the caller's default.
 */
package com.cmcm.android_plugins.cube;

import android.text.TextUtils;

import com.cmcm.android_plugins.preference.impl.Settings;

import org.json.JSONObject;

public class LocalConfigDataImpl extends CubeWrapper {

    @Override
    public float GetCloudFloat(String section, String key, float defaultValue) {
        final String sectionValue = getSectionVal(section);
        if (TextUtils.isEmpty(sectionValue)) {
            return defaultValue;
        }
        try {
            final JSONObject json = new JSONObject(sectionValue);
            // optDouble returns the default for a missing key or a value it cannot make numeric;
            // the cast to float narrows, so 0.1 comes back as the nearest float.
            double value = json.optDouble(key, defaultValue);
            return (float) value;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public int GetCloudInteger(String section, String key, int defaultValue) {
        final String sectionValue = getSectionVal(section);
        if (TextUtils.isEmpty(sectionValue)) {
            return defaultValue;
        }
        try {
            final JSONObject json = new JSONObject(sectionValue);
            // optInt truncates a fractional number, so 2.9 gives 2, and it also converts numeric
            // strings.
            return json.optInt(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public String GetCloudString(String section, String key, String defaultValue) {
        final String sectionValue = getSectionVal(section);
        if (TextUtils.isEmpty(sectionValue)) {
            return defaultValue;
        }
        try {
            final JSONObject json = new JSONObject(sectionValue);
            // optString turns non-string values into text, so 5 becomes "5"; with a null default a
            // missing key gives null, which the provider passes on as absent.
            return json.optString(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public boolean GetCloudBoolean(String section, String key, Boolean defaultValue) {
        final String sectionValue = getSectionVal(section);
        if (TextUtils.isEmpty(sectionValue)) {
            // defaultValue is unboxed here and in the returns below, so callers must pass a
            // non-null Boolean.
            return defaultValue;
        }
        try {
            final JSONObject json = new JSONObject(sectionValue);
            // optBoolean accepts boolean values and the strings "true" or "false" in any case;
            // anything else gives the default.
            return json.optBoolean(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }


    /**
     * Description: get the stored JSON value of a section, or null for an empty section.
     */
    private String getSectionVal(String section) {
        if (TextUtils.isEmpty(section)) {
            return null;
        }
        return Settings.get().getStringValue(section, null);
    }


}
