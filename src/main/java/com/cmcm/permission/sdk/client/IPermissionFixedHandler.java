package com.cmcm.permission.sdk.client;

/**
 * What the screen hears of an auto-fix run, on the main thread. item is null while no matched
 * items are known; type is the permission type.
 */
public interface IPermissionFixedHandler {
    void onSinglePermissionFixStart(AccessibilityFixItem item, int type);

    void onSinglePermissionFixed(AccessibilityFixItem item, int type);

    void onFixFinished();

    void onFixTimeout();
}
