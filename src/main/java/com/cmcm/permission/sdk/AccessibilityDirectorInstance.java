package com.cmcm.permission.sdk;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;

import com.cmcm.permission.sdk.action.PermissionFixExecutor;
import com.cmcm.permission.sdk.client.AccessibilitySetting;
import com.cmcm.permission.sdk.communicator.IMessageHandler;
import com.cmcm.permission.sdk.modle.AccessibilityInternalSetting;
import com.cmcm.permission.sdk.modle.rulebean.PermissionRuleBean;
import com.cmcm.permission.sdk.util.LogUtils;
import com.cmcm.permission.sdk.util.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the accessibility auto-fix of a scene: the rules not yet on, replayed as the service's
 * events come in; the screen hears of it through its UI message handler.
 */
public class AccessibilityDirectorInstance {
    private static AccessibilityDirectorInstance sInstance;

    private final PermissionFixExecutor mExecutor;
    private IMessageHandler mUiMessageHandler;

    private AccessibilityDirectorInstance(Context context) {
        mExecutor = new PermissionFixExecutor(context);
    }

    public static synchronized AccessibilityDirectorInstance getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccessibilityDirectorInstance(context.getApplicationContext());
        }
        return sInstance;
    }

    public void setUiMessageHandler(IMessageHandler handler) {
        mUiMessageHandler = handler;
    }

    public void startAutoClickAccessibilityService(Context context, AccessibilityInternalSetting setting) {
        AccessibilitySetting rules = new AccessibilitySetting();
        try {
            rules.initSetting(setting == null ? 0 : setting.getScene());
        } catch (Exception e) {
            LogUtils.e("AccessibilityDirector", "no rules: " + e);
        }
        List<PermissionRuleBean> toFix = new ArrayList<>();
        if (rules.mRequestPermissionRuleList != null) {
            for (PermissionRuleBean rule : rules.mRequestPermissionRuleList) {
                if (PermissionHelper.checkPermissionStatus(context, rule.getType(), 2) != 3) {
                    toFix.add(rule);
                }
            }
        }
        mExecutor.start(toFix, mUiMessageHandler);
    }

    public void onAccessibilityEvent(AccessibilityService service, AccessibilityEvent event) {
        mExecutor.onAccessibilityEvent(service, event);
    }
}
