package com.cmcm.permission.sdk.action;

import com.cmcm.permission.sdk.modle.rulebean.PermissionRuleBean;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the callback of the running auto-fix (set by OneKeyPermissionController.startFix).
 */
public class PermissionFixMgr {
    /** The node was found but clicking it did not take: the user has to tap it. */
    public static final int ACTION_CODE_CLICK_FAILED = 20;
    /** The rule has no actions: the user has to turn the permission on. */
    public static final int ACTION_CODE_NO_ACTION = 114;

    public static final AtomicReference<OnPermissionFixedCallBack> sCallback = new AtomicReference<>();

    public interface OnPermissionFixedCallBack {
        void onSinglePermissionFixStart(PermissionRuleBean rule);

        /**
         * @param isGuideShow a hint asked the user to tap
         * @param from        1 the engine clicked, 2 the user did
         */
        void onSinglePermissionFixed(PermissionRuleBean rule, boolean isGuideShow, int from);

        void onFixFinished(boolean allFixed);

        void onActionExecute(int code);
    }
}
