/*
 * Android accessibility service that passes its work to the shared AccessibilityBridge instance.
 * Each accessibility event and the service-connected callback go to the bridge with this service
 * as the first argument, and interruptions are ignored.
 */
package com.cmcm;

import android.accessibilityservice.AccessibilityService;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.accessibility.AccessibilityEvent;

import com.cmcm.permission.sdk.client.AccessibilityBridge;
import com.cmcm.permission.sdk.util.LogUtils;

public class CMPermissionAccessibilityService extends AccessibilityService {

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onAccessibilityEvent(AccessibilityEvent event) {
        AccessibilityBridge.getInstance().onAccessibilityEvent(this, event);
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    protected void onServiceConnected() {
        //无障碍服务开启后执行
        LogUtils.e("CMPermissionAccessibilityService", "--- onServiceConnected -- ");
        // Runs only once the system has bound the service, so the bridge gets a connected service
        // instance.
        AccessibilityBridge.getInstance().onAccessibilityServiceConnected(this);
    }
}
