package com.sdk.plus;

/**
 * Stand-in for the wake-up SDK's kinds of wake-up: which of its components a partner started.
 */
public enum WakedType {
    FROM_ACTIVITY, FROM_SERVICE, FROM_PROVIDER
}
