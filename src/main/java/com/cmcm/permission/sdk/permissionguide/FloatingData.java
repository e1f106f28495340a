/*
 * Pairs a key with the guide callback stored under it in FloatingDataController; both are set once
 * and are final.
 */
package com.cmcm.permission.sdk.permissionguide;

/**
 * A guide waiting for FixToastTransparentActivity under its key.
 */
public class FloatingData {
    private final int mKey;
    private final PermissionGuideCallback mCallback;

    public FloatingData(int key, PermissionGuideCallback callback) {
        mKey = key;
        mCallback = callback;
    }

    public int getKey() {
        return mKey;
    }

    public PermissionGuideCallback getCallback() {
        return mCallback;
    }
}
