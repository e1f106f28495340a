/*
 * Loads the app's push settings once per process from a properties asset and says whether they
 * name an app id. A missing or unreadable asset is logged and leaves the settings empty, so
 * isValid() returns false.
 */
package com.cmcm.sdk.push.bean;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.sdk.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's push settings: the asset "cmpush_config" (Java properties), read once.
 */
public class PushConfig {
    private static final String ASSET = "cmpush_config";
    private static PushConfig sInstance;

    private final Properties mProperties = new Properties();

    private PushConfig(Context context) {
        // Try-with-resources closes the asset stream whether or not loading fails.
        try (InputStream in = context.getAssets().open(ASSET)) {
            mProperties.load(in);
        } catch (IOException e) {
            LogUtil.debug("no " + ASSET + ": " + e);
        }
    }

    public static synchronized PushConfig getInstance(Context context) {
        // A null context gets null and caches nothing, so a later call with a context can still
        // load.
        if (context == null) {
            return null;
        }
        // The first context loads the file; later contexts reuse that result.
        if (sInstance == null) {
            sInstance = new PushConfig(context);
        }
        return sInstance;
    }

    /**
     * True when the config names an app id.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(mProperties.getProperty("app_id"));
    }
}
