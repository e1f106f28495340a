package com.cmcm.sdk.inter;

/**
 * The outcome of a report: true when the server took it.
 */
public interface OnStateListener {
    void OnResult(boolean result);
}
