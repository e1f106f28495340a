package com.cmcm.runtimepermission.sdk.checker;

import android.content.Context;

import java.util.List;

/**
 * The platform's answer for a list of permissions (AndPermission's standard checker).
 */
class StandardChecker {
    boolean standardCheck(Context context, List<String> permissions) {
        return new com.yanzhenjie.permission.checker.StandardChecker().hasPermission(context, permissions);
    }
}
