package com.cmcm.permission.sdk.onekeyfixpermissions;

/**
 * Hears the one-key repair move from state to state.
 */
public interface OneKeyProcessListener {
    enum RepairState {
        SCANNING, NEED_FIX, FIXING, FIXED, FAILED
    }

    void onStatusChanged(RepairState state);
}
