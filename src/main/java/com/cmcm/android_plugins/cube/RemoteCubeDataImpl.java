/*
 * Reads config values outside the main process by asking CloudConfigDataProvider, which looks the
 * value up through its own CubeWrapper instance and returns it as a string from getType. Each
 * getter builds section##key, queries once and converts the string. A null result, a failed query
 * or an unparsable number gives the caller's default.
 */
package com.cmcm.android_plugins.cube;

import android.content.ContentResolver;
import android.net.Uri;

import com.cmcm.android_plugins.app.AppEntry;

/**
 * Reads config values from the main process through {@link CloudConfigDataProvider}.
 */
public class RemoteCubeDataImpl extends CubeWrapper {

    private final ContentResolver mCR;

    RemoteCubeDataImpl() {
        mCR = AppEntry.getContext().getContentResolver();
    }

    @Override
    public float GetCloudFloat(String section, String key, float defaultValue) {
        String value = queryProvider(section + CloudConfigDataProvider.SECTION_KEY_SEPARATOR + key);
        if (value != null) {
            try {
                // "1.5" or "2" parse; text such as "abc" throws and falls through to the default.
                return Float.valueOf(value);
            } catch (Throwable e) {
            }
        }
        return defaultValue;
    }

    @Override
    public int GetCloudInteger(String section, String key, int defaultValue) {
        String value = queryProvider(section + CloudConfigDataProvider.SECTION_KEY_SEPARATOR + key);
        if (value != null) {
            try {
                // Unlike optInt in the local path, "2.9" fails to parse here and gives the default
                // instead of 2.
                return Integer.valueOf(value);
            } catch (Throwable e) {
            }
        }
        return defaultValue;
    }

    @Override
    public String GetCloudString(String section, String key, String defaultValue) {
        String result = queryProvider(section + CloudConfigDataProvider.SECTION_KEY_SEPARATOR + key);
        return result == null ? defaultValue : result;
    }

    @Override
    public boolean GetCloudBoolean(String section, String key, Boolean defaultValue) {
        String value = queryProvider(section + CloudConfigDataProvider.SECTION_KEY_SEPARATOR + key);
        // Any value other than "0" or "false" (any case) counts as true, so "1" and "no" both give
        // true; with no value, a null defaultValue fails to unbox.
        return value == null ? defaultValue : !"0".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value);
    }

    private String queryProvider(String path) {
        String result = null;
        try {
            final Uri uri = Uri.withAppendedPath(CloudConfigDataProvider.getURI(), path);
            // Any exception from the query leaves the result null, which every getter treats as
            // absent.
            result = mCR.getType(uri);
        } catch (Throwable e) {
        }
        return result;
    }
}
