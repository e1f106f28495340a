package com.cmcm.permission.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.cmcm.permission.sdk.modle.rulebean.IntentBean;
import com.cmcm.permission.sdk.permissioncheck.CheckBase;
import com.cmcm.permission.sdk.util.manufacturer.VivoHelper;

/**
 * The float-window (overlay) permission: its state and MIUI V8's second page.
 */
public class FloatWindowsPermissionHelper {
    private static final String MIUI_PERMISSION_EDITOR = "com.miui.permcenter.permissions.PermissionsEditorActivity";

    /**
     * vivo FunTouch 2.5+ asks its own security center; other devices the platform. Never goes
     * through permission type 5, which calls back here.
     */
    public static boolean isAlertWindowPermissionOn(Context context) {
        if (VivoHelper.isVivoNeedApplyFloatWindowPermission()) {
            boolean vivoAllowed = VivoHelper.checkFloatWindow(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return vivoAllowed && Settings.canDrawOverlays(context);
            }
            return vivoAllowed;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return CheckBase.checkOperation(context, "OP_SYSTEM_ALERT_WINDOW");
        }
        return true;
    }

    /**
     * On MIUI V8 only the app's permission editor holds the float switch: a rule page other than
     * that one needs a second jump.
     */
    public static boolean checkNeedToJumpSecondTimes(Context context, IntentBean intentBean) {
        return intentBean == null || !MIUI_PERMISSION_EDITOR.equals(intentBean.getActivity());
    }

    public static boolean jumpToMIUIV8FloatWindowPermissionPage(Context context, IntentBean intentBean) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", MIUI_PERMISSION_EDITOR);
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return CommonUtils.startActivity(context, intent);
    }
}
