package com.cmcm.permission.sdk.common;

import android.content.Context;

/**
 * Holds the application context that the SDK's singletons read; set by AccessibilityInitUtil.initSdk.
 */
public class ApplicationContextInstance {
    private static final ApplicationContextInstance sInstance = new ApplicationContextInstance();

    private volatile Context mContext;

    private ApplicationContextInstance() {
    }

    public static ApplicationContextInstance getInstance() {
        return sInstance;
    }

    public void initContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
