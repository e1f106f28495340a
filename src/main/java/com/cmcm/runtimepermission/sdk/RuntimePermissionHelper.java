/*
 * Implements the helper on top of AndPermission. request starts a runtime request and
 * gotoSettingPage opens the app settings screen, and each outcome goes to the single client set
 * through setPermissionClient. That client must be set first, because results reach it only
 * through mCallback. release clears the activity, after which isHavePermission returns false.
 */
package com.cmcm.runtimepermission.sdk;

import android.app.Activity;
import android.content.Context;

import com.cmcm.permission.sdk.common.ApplicationContextInstance;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Setting;

import java.util.ArrayList;
import java.util.List;

public class RuntimePermissionHelper implements IRuntimePermissionHelper {

    private Activity mActivityContext;

    // callback
    private IRuntimePermissionClient mCallback;

    public RuntimePermissionHelper(Activity context) {
        mActivityContext = context;
    }

    @Override
    public boolean isHavePermission(String... permissions) {
        if (mActivityContext == null) {
            return false;
        }
        return AndPermission.hasPermissions(mActivityContext, permissions);
    }

    @Override
    public void request(String... permissions){
        // Denials are checked again against the context from ApplicationContextInstance. If every
        // permission now reports granted, the client gets onSuccessful; otherwise it gets onFailed
        // with only the entries still denied, so [CAMERA, RECORD_AUDIO] with only CAMERA missing
        // reports [CAMERA]. The parameter shadows the request's own permissions argument.
        Action<List<String>> deniedCallback = new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                Context context = ApplicationContextInstance.getInstance()
                        .getContext();
                if (mCallback != null
                        && !AndPermission.hasPermissions(context,
                        toStringArray(permissions))) {
                    mCallback.onFailed(RuntimePermissionHelper.this,
                            toStringArray(deniedPermissions(permissions)));
                } else if (mCallback != null) {
                    mCallback.onSuccessful();
                }
            }
        };


        Action<List<String>> grantedCallback = new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                if (mCallback != null) {
                    mCallback.onSuccessful();
                }
            }
        };

        // Both callbacks are registered before start, which launches the request with the activity
        // given at construction.
        AndPermission.with(mActivityContext)
                .runtime()
                .permission(permissions)
                .onDenied(deniedCallback)
                .onGranted(grantedCallback)
                .start();
    }

    @Override
    public void release() {
        mActivityContext = null;
    }

    @Override
    public void setPermissionClient(IRuntimePermissionClient client) {
        mCallback = client;
    }

    @Override
    public void gotoSettingPage(final List<String> permissions) {
        // Runs when the user comes back from settings; the denied list is computed again at that
        // moment, and an empty list means success.
        Setting.Action callback = new Setting.Action() {
            @Override
            public void onAction() {
                List<String> deniedPermission =
                        deniedPermissions(permissions);
                if (deniedPermission.size() == 0 && mCallback != null) {
                    mCallback.onSuccessful();
                } else if (mCallback != null) {
                    mCallback.onSetFailed(RuntimePermissionHelper.this,
                            toStringArray(deniedPermission));
                }
            }
        };
        // Permissions that are already granted go straight to onSuccessful without opening
        // settings; with no client set, this shortcut is skipped and settings open anyway.
        if (AndPermission.hasPermissions(mActivityContext,
                toStringArray(permissions)) && mCallback != null) {
            mCallback.onSuccessful();
            return;
        }
        AndPermission.with(mActivityContext)
                .runtime()
                .setting()
                .onComeback(callback)
                .start();
        // Reported right after start is called, carrying the permissions denied at that moment.
        if (mCallback != null) {
            mCallback.onGotoSettingPage(this,
                    toStringArray(deniedPermissions(permissions)));
        }
    }

    /**
     * Checks each entry on its own against the activity and keeps the input order.
     */
    private List<String> deniedPermissions(List<String> permissions) {
        List<String> deniedList = new ArrayList<String>();
        for (int i = 0; i < permissions.size(); i++) {
            if (!AndPermission.hasPermissions(mActivityContext,
                    permissions.get(i))) {
                deniedList.add(permissions.get(i));
            }
        }
        return deniedList;
    }


    private String[] toStringArray(List<String> permissions) {
        String[] permissionArray = new String[permissions.size()];
        for (int i = 0; i < permissions.size(); i++) {
            permissionArray[i] = permissions.get(i);
        }
        return permissionArray;
    }

    @Override
    public Activity getActivityContext() {
        return mActivityContext;
    }
}
