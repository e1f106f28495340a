package com.cmcm.permission.sdk.onekeyfixpermissions;

/**
 * The manual fix's record of which permission types are on.
 */
public interface PermissionStateUpdateListener {
    void put(int type, boolean on);

    boolean get(int type);

    boolean manuallyFixFinish();
}
