/*
 * Default client for a permission request. It creates one instance of the view class registered in
 * CMRuntimePermission, shows it on denial and dismisses it on success. The activity is held
 * weakly, so once the activity is collected the view is no longer shown.
 */
package com.cmcm.runtimepermission.sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

class CMRuntimePermissionClient implements IRuntimePermissionHelper.IRuntimePermissionClient {
    private boolean isNeedGotoSetting;
    private String[] mPermissions;

    // protect memory leak
    private WeakReference<Activity> mActivityCtxRef;

    private IRuntimePermissionView mView;

    CMRuntimePermissionClient(Activity context, boolean isNeedGotoSetting, String[] permissions) {
        this.isNeedGotoSetting = isNeedGotoSetting;
        this.mPermissions = permissions;
        this.mActivityCtxRef = new WeakReference<>(context);
        // Runs in the constructor, so the view class must already be registered when the client is
        // created.
        instanceView();
    }

    private void instanceView() {
        Class viewClass = CMRuntimePermission.sView;
        if (viewClass == null) {
            return;
        }
        try {
            Constructor constructor = viewClass.getDeclaredConstructor();
            // setAccessible lets a non-public no-arg constructor be used. Any reflection failure
            // is printed and leaves mView null, which turns every UI callback into a no-op.
            constructor.setAccessible(true);
            Object instance = constructor.newInstance();
            mView = (IRuntimePermissionView) instance;
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public String[] getPermissions() {
        return mPermissions;
    }

    @Override
    public void onSuccessful() {
        if (mView != null) {
            mView.dismiss();
        }
    }

    @Override
    public void onSetFailed(final IRuntimePermissionHelper helper, String[] deniedPermissions) {
        // A failure after returning from settings shows the view whatever isNeedGotoSetting holds.
        if (mView != null && mActivityCtxRef != null && mActivityCtxRef.get() != null) {
            mView.show(mActivityCtxRef.get(), helper, deniedPermissions);
        }
    }

    @Override
    public void onFailed(IRuntimePermissionHelper helper, String[] deniedPermissions) {
        // A request denial shows the view only when the caller asked for the settings option.
        if (isNeedGotoSetting && mView != null && mActivityCtxRef != null && mActivityCtxRef.get() != null) {
            mView.show(mActivityCtxRef.get(), helper, deniedPermissions);
        }
    }

    @Override
    public void onGotoSettingPage(IRuntimePermissionHelper helper, String[] deniedPermissions) {
        // DO NOTHING
    }
}
