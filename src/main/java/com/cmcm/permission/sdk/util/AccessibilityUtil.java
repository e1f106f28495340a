/*
 * Gives the SDK's config folder under the app's files directory and tells whether this app's
 * accessibility service is enabled. The check reads two secure settings: the global accessibility
 * switch, then the colon-separated list of enabled services.
 */
package com.cmcm.permission.sdk.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.cmcm.permission.sdk.common.ApplicationContextInstance;

public class AccessibilityUtil {
    private static final String SDK_DIR = "cm_permission_sdk";
    private static final String SERVICE_CLASS = "com.cmcm.CMPermissionAccessibilityService";

    /**
     * The SDK's own file dir, read first for its config files; null before the SDK has a context.
     */
    public static String getSdkFilePath() {
        // The context comes from the SDK's shared holder, so this returns null until the SDK has
        // one.
        Context context = ApplicationContextInstance.getInstance().getContext();
        if (context == null) {
            return null;
        }
        return context.getFilesDir().getAbsolutePath() + "/" + SDK_DIR;
    }

    /**
     * True when accessibility is on and this app's CMPermissionAccessibilityService is enabled.
     */
    public static boolean isAccessibilitySettingsOn(Context context) {
        // A missing setting reads as 0, which counts as off.
        int enabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        if (enabled != 1) {
            return false;
        }
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        // Entries have the form "package/class", so the app's package is joined to the service
        // class.
        String own = context.getPackageName() + "/" + SERVICE_CLASS;
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(services);
        while (splitter.hasNext()) {
            // Case is ignored; with "a/b:pkg/com.cmcm.CMPermissionAccessibilityService" and
            // package "pkg", the second entry matches.
            if (splitter.next().equalsIgnoreCase(own)) {
                return true;
            }
        }
        return false;
    }
}
