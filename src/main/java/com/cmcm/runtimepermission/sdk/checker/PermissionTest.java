package com.cmcm.runtimepermission.sdk.checker;

/**
 * Proves a permission by using it; false or a throw means it is not really granted.
 */
interface PermissionTest {
    boolean test() throws Throwable;
}
