/*
 * Decides how to read whether launcher shortcuts may be installed, by phone maker.
 * matchSupportRom() returns an object whose isAllowInstallShortCut() asks vivo's helper or, on
 * Huawei and Meizu, the SDK's permission state; other makers get null. The answer is read each
 * time the method is called, not when the object is made.
 */
package com.cmcm.permission.sdk.util;

import android.content.Context;

import com.cmcm.permission.sdk.common.ApplicationContextInstance;
import com.cmcm.permission.sdk.permissioncheck.CheckBase;
import com.cmcm.permission.sdk.util.manufacturer.VivoHelper;

/**
 * The launcher-shortcut permission, on the ROMs that can tell it.
 */
public class ShortcutPermissionHelper {
    private static final ShortcutPermissionHelper sInstance = new ShortcutPermissionHelper();

    public static ShortcutPermissionHelper getInstance() {
        return sInstance;
    }

    /**
     * The answer of this ROM, or null when the ROM cannot tell.
     */
    public MatchRomInfo matchSupportRom() {
        // The context is read now and captured, so the vivo answer uses the context present at
        // this call.
        final Context context = ApplicationContextInstance.getInstance().getContext();
        // vivo is checked before Huawei and Meizu.
        if (DeviceUtils.isVivo()) {
            return new MatchRomInfo() {
                @Override
                public boolean isAllowInstallShortCut() {
                    return VivoHelper.isAllowInstallShortCut(context);
                }
            };
        }
        if (DeviceUtils.isHuawei() || DeviceUtils.isMeizu()) {
            return new MatchRomInfo() {
                @Override
                public boolean isAllowInstallShortCut() {
                    // Only RESULT_ALLOW counts as allowed; any other state gives false.
                    return PermissionHelper.getInstance().getPermissionState(CheckBase.PERMISSION_INSTALL_SHORTCUT)
                            == CheckBase.RESULT_ALLOW;
                }
            };
        }
        // Callers must handle null, which means this ROM cannot tell.
        return null;
    }

    /**
     * The base answer is false; the ROM-specific objects override it.
     */
    public static class MatchRomInfo {
        public boolean isAllowInstallShortCut() {
            return false;
        }
    }
}
