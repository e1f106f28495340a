package com.cmcm.permission.sdk.permissioncheck;

import android.content.Context;

/**
 * Xiaomi's permission states (see StoredStateCheck).
 */
public class CheckXiaomi extends StoredStateCheck {
    public CheckXiaomi(Context context) {
        super(context);
    }
}
