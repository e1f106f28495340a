package com.cmcm.permission.sdk.client;

/**
 * What the embedding app registers with OneKeyPermissionController: the rules to fix and where
 * the outcome goes.
 */
public class AccessibilityClient {
    private AccessibilitySetting mSetting;
    private IResultCallback mCallBack;

    public AccessibilityClient(AccessibilitySetting setting) {
        mSetting = setting;
    }

    public AccessibilitySetting getAccessibilitySetting() {
        return mSetting;
    }

    public IResultCallback getCallBack() {
        return mCallBack;
    }

    public void setResultCallback(IResultCallback callBack) {
        mCallBack = callBack;
    }

    public void release() {
        mCallBack = null;
        mSetting = null;
    }

    public interface IResultCallback {
        /**
         * code is AccessibilityCommon.STATE_SUCCESS or STATE_FAILED.
         */
        void onFinish(int code);
    }
}
