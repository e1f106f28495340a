package com.cmcm.permission.sdk.permissioncheck;

import android.content.Context;
import android.os.Build;

import com.cmcm.permission.sdk.util.preference.PreferencesUtils;

/**
 * Makers where no API tells auto-start, background start or lock-screen display: the states the
 * fix flows stored are read; runtime permissions go by their app-op. A vendor ALLOW is refined by
 * the base check where it can tell.
 */
abstract class StoredStateCheck extends CheckBase {
    private final Context mContext;

    StoredStateCheck(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public int getPermissionState(int permissionType) {
        int retValue = RESULT_ALLOW;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return RESULT_ALLOW;
        }
        switch (permissionType) {
            case PERMISSION_AUTO_START:
                retValue = PreferencesUtils.getIns(mContext).getBoolean("cm_permission_auto_start", false)
                        ? RESULT_ALLOW : RESULT_REFUSE;
                break;
            case PERMISSION_START_BG_ACTIVITY:
                retValue = checkStartBgActivity(mContext) ? RESULT_ALLOW : RESULT_REFUSE;
                break;
            case PERMISSION_SCREEN_LOCK_OVERLAY:
                retValue = checkScreenLockedDisplay(mContext) ? RESULT_ALLOW : RESULT_REFUSE;
                break;
            default:
                if (AppOpsCheck.handles(permissionType)) {
                    retValue = AppOpsCheck.check(mContext, permissionType);
                }
                break;
        }
        if (retValue == RESULT_ALLOW) {
            int baseRetValue = super.getPermissionState(permissionType);
            if (baseRetValue != RESULT_UNKNOWN) {
                return baseRetValue;
            }
        }
        return retValue;
    }
}
