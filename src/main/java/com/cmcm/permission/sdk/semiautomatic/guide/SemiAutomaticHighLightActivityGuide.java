/*
 * Shows the highlight guide as a separate activity: show launches ToastGuideActivity with the
 * rect's top and bottom, and hide asks it to close. destroy closes it and drops the context, after
 * which show and hide do nothing.
 */
package com.cmcm.permission.sdk.semiautomatic.guide;

import android.content.Context;
import android.graphics.Rect;

/**
 * Description: 自动授权advice高亮显示引导类
 */
class SemiAutomaticHighLightActivityGuide implements ISemiAutomaticGuide {
    private Context mContext;

    @Override
    public void show(Rect rect, int permissionType) {
        // With no rect, no activity is started.
        if (rect == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        ToastGuideActivity.startToastGuideActivity(mContext, rect.top, rect.bottom);
    }

    @Override
    public void hide() {
        if (mContext == null) {
            return;
        }

        ToastGuideActivity.killToastGuideActivity(mContext);
    }

    @Override
    public void destroy() {
        hide();
        mContext = null;
    }

    @Override
    public void onInitGuide(Context context) {
        mContext = context;
    }
}
