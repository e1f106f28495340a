/*
 * Holds a context and one rule, and builds that rule's tip list on demand through
 * PermissionGuideController.
 */
package com.cmcm.permission.sdk.permissionguide;

import android.content.Context;

import com.cmcm.permission.sdk.controller.PermissionGuideController;
import com.cmcm.permission.sdk.modle.rulebean.PermissionRuleBean;

import java.util.List;

/**
 * The tips of one rule's guide.
 */
public class PermissionGuideCallback {
    private final Context mContext;
    private final PermissionRuleBean mRule;

    public PermissionGuideCallback(Context context, PermissionRuleBean rule) {
        mContext = context;
        mRule = rule;
    }

    public PermissionRuleBean getRule() {
        return mRule;
    }

    /**
     * A new controller is made on each call. The style it picks for the rule goes back into
     * fillGuideTips with the same rule, so the tips are built afresh on each call.
     */
    public List<CharSequence> getTips() {
        PermissionGuideController controller = new PermissionGuideController();
        return controller.fillGuideTips(mContext, controller.choseGuideViewStyle(mRule), mRule);
    }
}
