package com.cmcm.permission.sdk.semiautomatic;

/**
 * Makes the app's view from its class (CMPermissionConfig).
 */
public class PermissionViewFactory {
    /**
     * A new instance through the no-arg constructor; null for no class or when it cannot be made.
     */
    public static IPermissionView instance(Class<? extends IPermissionView> viewClass) {
        if (viewClass == null) {
            return null;
        }
        try {
            return viewClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
