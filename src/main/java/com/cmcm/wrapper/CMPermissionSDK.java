/*
 * Holds the single SDK instance and the config it was given; initialize stores the config, then
 * starts the runtime-permission part with the config's view class and the accessibility part with
 * the context.
 */
package com.cmcm.wrapper;

import android.content.Context;

import com.cmcm.permission.sdk.util.AccessibilityInitUtil;
import com.cmcm.runtimepermission.sdk.CMRuntimePermission;

/**
 * Entry of the permission SDK: keeps the app's config and starts the SDK with it.
 */
public class CMPermissionSDK {
    private static final CMPermissionSDK sInstance = new CMPermissionSDK();

    private volatile CMPermissionConfig mConfig;

    private CMPermissionSDK() {
    }

    public static CMPermissionSDK getInstance() {
        return sInstance;
    }

    public void initialize(Context context, CMPermissionConfig config) {
        mConfig = config;
        CMRuntimePermission.init(config.getRuntimeViewCls());
        AccessibilityInitUtil.initSdk(context);
    }

    public CMPermissionConfig getConfig() {
        // Null until initialize has run.
        return mConfig;
    }
}
