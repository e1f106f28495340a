package com.cmcm.permission.sdk.permissioncheck;

import android.content.Context;

/**
 * Oppo's permission states (see StoredStateCheck).
 */
public class CheckOppo extends StoredStateCheck {
    public CheckOppo(Context context) {
        super(context);
    }
}
