package com.cmcm.permission.sdk.client;

/**
 * The permission types one fix step covers.
 */
public class AccessibilityFixItem {
    private final int[] mTypes;

    public AccessibilityFixItem(int... types) {
        mTypes = types == null ? new int[0] : types;
    }

    public boolean containPermissionID(int type) {
        for (int t : mTypes) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }
}
