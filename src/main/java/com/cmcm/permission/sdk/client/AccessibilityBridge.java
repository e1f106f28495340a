package com.cmcm.permission.sdk.client;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.cmcm.permission.sdk.AccessibilityDirectorInstance;

/**
 * Between the app's accessibility service and the SDK: keeps the connected service and feeds its
 * events to the auto-fix.
 */
public class AccessibilityBridge {
    private static final AccessibilityBridge sInstance = new AccessibilityBridge();

    private AccessibilityService mService;
    private Runnable mConnectListener;

    public static AccessibilityBridge getInstance() {
        return sInstance;
    }

    /**
     * Run once when the service connects (AccessibilityFacadeActivity waiting for the user).
     */
    public void setConnectListener(Runnable listener) {
        mConnectListener = listener;
    }

    public void onAccessibilityServiceConnected(AccessibilityService service) {
        mService = service;
        Runnable listener = mConnectListener;
        mConnectListener = null;
        if (listener != null) {
            listener.run();
        }
    }

    public void onAccessibilityEvent(AccessibilityService service, AccessibilityEvent event) {
        mService = service;
        AccessibilityDirectorInstance.getInstance(service).onAccessibilityEvent(service, event);
    }
}
