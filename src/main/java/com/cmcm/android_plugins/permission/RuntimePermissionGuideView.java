package com.cmcm.android_plugins.permission;

import android.content.Context;

import com.cmcm.runtimepermission.sdk.IRuntimePermissionHelper;
import com.cmcm.runtimepermission.sdk.IRuntimePermissionView;

/**
 * Shows nothing and holds no state, so dismiss has nothing to undo.
 */
public class RuntimePermissionGuideView implements IRuntimePermissionView {
    @Override
    public void show(Context context, IRuntimePermissionHelper controller, String[] permissions) {

    }

    @Override
    public void dismiss() {

    }
}
