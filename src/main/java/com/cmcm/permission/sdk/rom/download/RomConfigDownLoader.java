/*
 * On a new thread it fetches the ROM file and then the rule file from the URLs in the SDK config
 * into the SDK file directory. It logs whether each one succeeded and then asks RomInfoParser to
 * reload. Each file is first written to a ".tmp" sibling and becomes the real file only through a
 * rename.
 */
package com.cmcm.permission.sdk.rom.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.permission.sdk.common.ApplicationContextInstance;
import com.cmcm.permission.sdk.rom.RomInfoParser;
import com.cmcm.permission.sdk.util.AccessibilityUtil;
import com.cmcm.wrapper.CMPermissionConfig;
import com.cmcm.wrapper.CMPermissionSDK;
import com.cmcm.wrapper.PermissionConfigManager;

import java.io.File;

/**
 * SERVER mode of the permission SDK: downloads the ROM and rule files into the SDK dir, which is
 * read first, then reloads the ROM config.
 */
public class RomConfigDownLoader {
    private static final String TAG = "RomConfigDownLoader";
    public static final String ROM_FILE = "cm_cn_permission.json";
    public static final String RULE_FILE = "cm_cn_permission_rule.json";

    public void startDownload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String dir = AccessibilityUtil.getSdkFilePath();
                // The rule download runs even when the ROM download failed, and the reload below
                // runs whatever either result was.
                boolean rom = download(getRomUrl(), new File(dir, ROM_FILE));
                boolean rule = download(getRuleUrl(), new File(dir, RULE_FILE));
                Log.i(TAG, "rom " + rom + ", rule " + rule);
                Context context = ApplicationContextInstance.getInstance().getContext();
                RomInfoParser.getInstance(context).reLoadRomInfoData();
            }
        }, TAG).start();
    }

    private boolean download(String url, File dest) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Writing to dest plus ".tmp" keeps a partial download out of the real file:
        // cm_cn_permission.json.tmp is renamed to cm_cn_permission.json only after
        // PermissionConfigManager.download reports success.
        File tmp = new File(dest.getPath() + ".tmp");
        if (!PermissionConfigManager.download(url, tmp)) {
            return false;
        }
        // Returns false when the rename fails, even though the download itself succeeded.
        return tmp.renameTo(dest);
    }

    private String getRomUrl() {
        CMPermissionConfig config = CMPermissionSDK.getInstance().getConfig();
        // With no config set, the URL is null and download returns false at once.
        return config == null ? null : config.getRomUrl();
    }

    private String getRuleUrl() {
        CMPermissionConfig config = CMPermissionSDK.getInstance().getConfig();
        return config == null ? null : config.getRuleUrl();
    }
}
