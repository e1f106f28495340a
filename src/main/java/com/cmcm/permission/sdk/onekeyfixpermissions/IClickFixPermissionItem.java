package com.cmcm.permission.sdk.onekeyfixpermissions;

import com.cmcm.permission.sdk.modle.rulebean.PermissionRuleBean;

/**
 * Opens the page of one permission for the user to turn it on.
 */
public interface IClickFixPermissionItem {
    void onClickFloatWindowPermission(PermissionRuleBean rule);

    void onClickNotificationPermission(PermissionRuleBean rule);

    void onClickAppUsageInfoPermission(PermissionRuleBean rule);

    void onClickShortCutPermission(PermissionRuleBean rule);

    void onClickAutoStartPermission(PermissionRuleBean rule);

    void onClickOverlayWindowPermission(PermissionRuleBean rule);

    void onClickAccessibilityPermission(PermissionRuleBean rule);

    void onClickWriteSettingPermission(PermissionRuleBean rule);

    void onClickScreenLockOverlayPermission(PermissionRuleBean rule);

    void onClickStartBgActivityPermission(PermissionRuleBean rule);

    void onClickAllowNotificationPermission(PermissionRuleBean rule);

    void onClickInsteadDefaultDialerApp(PermissionRuleBean rule);

    void onBack();
}
