package com.cmcm.permission.sdk.permissioncheck;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * The app-op behind a runtime permission type: vendors switch these off without revoking the
 * permission itself.
 */
class AppOpsCheck {

    /**
     * True for the types whose state is the app-op of their manifest permission.
     */
    static boolean handles(int type) {
        return permissionOf(type) != null;
    }

    /**
     * RESULT_REFUSE when the op is ignored or errored, else RESULT_ALLOW.
     */
    static int check(Context context, int type) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return CheckBase.RESULT_ALLOW;
        }
        String op = AppOpsManager.permissionToOp(permissionOf(type));
        if (op == null) {
            return CheckBase.RESULT_ALLOW;
        }
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = manager.checkOpNoThrow(op, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_IGNORED || mode == AppOpsManager.MODE_ERRORED
                ? CheckBase.RESULT_REFUSE : CheckBase.RESULT_ALLOW;
    }

    private static String permissionOf(int type) {
        switch (type) {
            case CheckBase.PERMISSION_READ_PHONE_STATE:
                return Manifest.permission.READ_PHONE_STATE;
            case CheckBase.PERMISSION_WRITE_EXTERNAL_STORAGE:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            case CheckBase.PERMISSION_READ_EXTERNAL_STORAGE:
                return Manifest.permission.READ_EXTERNAL_STORAGE;
            case CheckBase.PERMISSION_CALL_PHONE:
                return Manifest.permission.CALL_PHONE;
            case CheckBase.PERMISSION_READ_CALL_LOG:
                return Manifest.permission.READ_CALL_LOG;
            case CheckBase.PERMISSION_WRITE_CALL_LOG:
                return Manifest.permission.WRITE_CALL_LOG;
            case CheckBase.PERMISSION_READ_CONTACTS:
                return Manifest.permission.READ_CONTACTS;
            case CheckBase.PERMISSION_WRITE_CONTACTS:
                return Manifest.permission.WRITE_CONTACTS;
            case CheckBase.PERMISSION_CAMERA:
                return Manifest.permission.CAMERA;
            case CheckBase.PERMISSION_RECORD_AUDIO:
                return Manifest.permission.RECORD_AUDIO;
            case CheckBase.PERMISSION_ANSWER_PHONE_CALL:
                return "android.permission.ANSWER_PHONE_CALLS";
            default:
                return null;
        }
    }
}
