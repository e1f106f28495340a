/*
 * Stores the application context, then loads the permission rule configuration from the source
 * chosen by the SDK config's wrapper mode. ZIP mode and DEFAULT mode with a missing URL hand the
 * zip URL to PermissionConfigManager. SERVER mode and DEFAULT mode with both URLs set start a
 * RomConfigDownLoader.
 */
package com.cmcm.permission.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.permission.sdk.common.ApplicationContextInstance;
import com.cmcm.permission.sdk.rom.download.RomConfigDownLoader;
import com.cmcm.wrapper.CMPermissionConfig;
import com.cmcm.wrapper.CMPermissionSDK;
import com.cmcm.wrapper.PermissionConfigManager;

public class AccessibilityInitUtil {
    public static void initSdk(Context context) {
        // Only the application context is handed on, so an Activity passed in is not retained
        // here.
        ApplicationContextInstance.getInstance().initContext(context.getApplicationContext());//context the SDK will need in the future
        CMPermissionConfig config = CMPermissionSDK.getInstance().getConfig();
        // Without a config, only the context is stored and no configuration loading starts.
        if (config == null) {
            return;
        }
        switch (config.getWrapperMode()) {
            case DEFAULT:
                // DEFAULT mode downloads from the server only when both the ROM URL and the rule
                // URL are set; if either is empty it falls back to the zip.
                if (TextUtils.isEmpty(config.getRomUrl()) || TextUtils.isEmpty(config.getRuleUrl())) {
                    PermissionConfigManager.getInstance().initialize(context, config.getConfigZipUrl());
                } else {
                    downloadRomConfig();
                }
                break;
            case ZIP:
                PermissionConfigManager.getInstance().initialize(context, config.getConfigZipUrl());
                break;
            case SERVER:
                downloadRomConfig();
                break;
        }
    }

    private static void downloadRomConfig() {
        RomConfigDownLoader downLoader = new RomConfigDownLoader();
        downLoader.startDownload();
    }
}
