/*
 * Answers one permission's state on vivo. Below KitKat every type is allowed outright. Otherwise
 * the five vendor types each map a VivoHelper boolean to ALLOW or REFUSE, and types that
 * AppOpsCheck handles take its result. Any ALLOW is then passed to the base check before it is
 * returned.
 */
package com.cmcm.permission.sdk.permissioncheck;

import android.content.Context;
import android.os.Build;

import com.cmcm.permission.sdk.util.manufacturer.VivoHelper;

/**
 * vivo: its permission manager answers auto-start, background start, lock-screen display, float
 * window and shortcuts; runtime permissions go by their app-op. A vendor ALLOW is refined by the base check
 * where it can tell.
 */
public class CheckVivo extends CheckBase {
    /**
     * Passed to every VivoHelper and AppOpsCheck call below.
     */
    private final Context mContext;

    public CheckVivo(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public int getPermissionState(int permissionType) {
        // Starts at ALLOW, so a type that is neither listed nor handled by AppOpsCheck stays ALLOW
        // and goes on to the base check.
        int retValue = RESULT_ALLOW;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return RESULT_ALLOW;
        }
        switch (permissionType) {
            case PERMISSION_AUTO_START:
                retValue = VivoHelper.checkAutoStartPermission(mContext, false) ? RESULT_ALLOW : RESULT_REFUSE;
                break;
            case PERMISSION_START_BG_ACTIVITY:
                retValue = VivoHelper.checkStartBgActivityPermission(mContext) ? RESULT_ALLOW : RESULT_REFUSE;
                break;
            case PERMISSION_SCREEN_LOCK_OVERLAY:
                retValue = VivoHelper.checkLockedScreenDisplayPermission(mContext) ? RESULT_ALLOW : RESULT_REFUSE;
                break;
            case PERMISSION_FLOATWINDOW:
                retValue = VivoHelper.checkFloatWindow(mContext) ? RESULT_ALLOW : RESULT_REFUSE;
                break;
            case PERMISSION_INSTALL_SHORTCUT:
                retValue = VivoHelper.isAllowInstallShortCut(mContext) ? RESULT_ALLOW : RESULT_REFUSE;
                break;
            default:
                if (AppOpsCheck.handles(permissionType)) {
                    retValue = AppOpsCheck.check(mContext, permissionType);
                }
                break;
        }
        // Only an ALLOW is refined; a REFUSE or other vendor answer is returned unchanged. For
        // example, a vendor ALLOW for float window with a base answer of REFUSE gives REFUSE,
        // while a base answer of UNKNOWN leaves the ALLOW in place.
        if (retValue == RESULT_ALLOW) {
            int baseRetValue = super.getPermissionState(permissionType);
            if (baseRetValue != RESULT_UNKNOWN) {
                return baseRetValue;
            }
        }
        return retValue;
    }
}
