/*
 * Contract between the permission entry point and the object that checks permissions, requests
 * them and opens settings, plus the client callbacks it reports each outcome to.
 */
package com.cmcm.runtimepermission.sdk;

import android.app.Activity;
import android.support.annotation.Keep;

import java.util.List;

/**
 * 运行时权限helper，用来进行各种权限操作
 */
@Keep
public interface IRuntimePermissionHelper {

    boolean isHavePermission(String... permissions);

    void request(String... permissions);

    void release();

    Activity getActivityContext();

    void setPermissionClient(IRuntimePermissionClient callback);

    void gotoSettingPage(List<String> permissions);

    /**
     * onFailed follows a request denial; onSetFailed follows a return from settings with
     * permissions still denied.
     */
    interface IRuntimePermissionClient {
        void onSuccessful();
        void onSetFailed(IRuntimePermissionHelper helper, String[] deniedPermissions);
        void onFailed(IRuntimePermissionHelper helper, String[] deniedPermissions);
        void onGotoSettingPage(IRuntimePermissionHelper helper, String[] deniedPermissions);
    }
}
