/*
 * Chooses a device-specific CheckBase from the manufacturer string, maps standard permission names
 * to CheckBase ids, and reports whether every permission in a list is granted by that checker.
 * getInstance and getChecker each create their object lazily and then reuse it. As a result, the
 * context from the first getChecker call is the one the checker is built with.
 */
package com.cmcm.runtimepermission.sdk.checker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cmcm.permission.sdk.permissioncheck.CheckBase;
import com.cmcm.permission.sdk.permissioncheck.CheckHuawei;
import com.cmcm.permission.sdk.permissioncheck.CheckMeiZu;
import com.cmcm.permission.sdk.permissioncheck.CheckOppo;
import com.cmcm.permission.sdk.permissioncheck.CheckVivo;
import com.cmcm.permission.sdk.permissioncheck.CheckXiaomi;

import java.util.List;
import java.util.Locale;

class CMRuntimePermissionChecker {

    private static CMRuntimePermissionChecker sInstance;

    private CheckBase mCheckBase;

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test inside the lock stops two threads from each creating one.
     */
    static CMRuntimePermissionChecker getInstance() {
        if (sInstance == null) {
            synchronized (CMRuntimePermissionChecker.class) {
                if (sInstance == null) {
                    sInstance = new CMRuntimePermissionChecker();
                }
            }
        }
        return sInstance;
    }

    public CheckBase getChecker(Context ctx) {
        synchronized (CMRuntimePermissionChecker.class) {
            // Later calls return the cached checker even when they pass a different context.
            if (mCheckBase != null) {
                return mCheckBase;
            }
            // Lowercased with a fixed locale so that matching does not depend on the device
            // language. Branches are tried in order and the first substring found wins; anything
            // unmatched gets a plain CheckBase.
            String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
            if (manufacturer.contains("huawei")) {
                mCheckBase = new CheckHuawei(ctx);
            } else if (manufacturer.contains("oppo")) {
                mCheckBase = new CheckOppo(ctx);
            } else if (manufacturer.contains("vivo") || manufacturer.contains("bbk")) {
                mCheckBase = new CheckVivo(ctx);
            } else if (manufacturer.contains("xiaomi")) {
                mCheckBase = new CheckXiaomi(ctx);
            } else if (manufacturer.contains("meizu")) {
                mCheckBase =new CheckMeiZu(ctx);
            } else {
                mCheckBase = new CheckBase(ctx);
            }
        }
        return mCheckBase;
    }

    public int convertStr2Id(String permission) {
        switch(permission){
            case Manifest.permission.READ_PHONE_STATE:
                return CheckBase.PERMISSION_READ_PHONE_STATE;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return CheckBase.PERMISSION_READ_EXTERNAL_STORAGE;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return CheckBase.PERMISSION_WRITE_EXTERNAL_STORAGE;
            case Manifest.permission.READ_CONTACTS:
                return CheckBase.PERMISSION_READ_CONTACTS;
            case Manifest.permission.WRITE_CONTACTS:
                return CheckBase.PERMISSION_WRITE_CONTACTS;
            case Manifest.permission.READ_CALL_LOG:
                return CheckBase.PERMISSION_READ_CALL_LOG;
            case Manifest.permission.WRITE_CALL_LOG:
                return CheckBase.PERMISSION_WRITE_CALL_LOG;
            case Manifest.permission.CALL_PHONE:
                return CheckBase.PERMISSION_CALL_PHONE;
            case Manifest.permission.RECORD_AUDIO:
                return CheckBase.PERMISSION_RECORD_AUDIO;
            case Manifest.permission.CAMERA:
                return CheckBase.PERMISSION_CAMERA;
            case Manifest.permission.ANSWER_PHONE_CALLS:
                return CheckBase.PERMISSION_ANSWER_PHONE_CALL;
            // Any permission outside these eleven gives -1, which check then passes unchanged to
            // getPermissionState.
            default:
                return -1;
        }
    }

    public boolean check(List<String> permissions, Context context) {
        // A null or empty list counts as not granted, whereas SpecialModelChecker treats an empty
        // list as granted.
        if (permissions == null || permissions.isEmpty()) {
            return false;
        }
        boolean result = true;
        for (String item : permissions) {
            int id = convertStr2Id(item);
            result = result && getInstance().getChecker(context).getPermissionState(id)
                    == PackageManager.PERMISSION_GRANTED;
            // Stops at the first permission not granted, so for [CAMERA, RECORD_AUDIO] with CAMERA
            // denied, the audio state is never queried.
            if (!result) {
                return result;
            }
        }
        return result;
    }
}
