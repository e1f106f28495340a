/*
 * UI shown on denial, given the helper so it can act, and dismissed on success.
 */
package com.cmcm.runtimepermission.sdk;

import android.content.Context;
import android.support.annotation.Keep;

/**
 * 权限申请界面
 */
@Keep
public interface IRuntimePermissionView {

    void show(final Context context, final IRuntimePermissionHelper helper, String[] permissions);

    void dismiss();
}
