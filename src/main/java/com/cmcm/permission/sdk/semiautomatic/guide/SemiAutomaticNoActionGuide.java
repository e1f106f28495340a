/*
 * Used when there is no action to run. It shows a step-by-step guide for the current permission
 * type. The step count is the size of OneKeyPermissionController's request list, taken once in the
 * constructor and passed to the PermissionGuideWindow singleton in onInitGuide. On show, the
 * type's 1-based position in that list becomes the current step. The bean's guide texts then go
 * into the floating window when overlay permission is granted; otherwise a transparent activity is
 * started. The context comes from ApplicationContextInstance, not from onInitGuide, and hide and
 * destroy act on the shared window singleton.
 */
package com.cmcm.permission.sdk.semiautomatic.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.cmcm.permission.sdk.accessibilityopen.FixToastTransparentActivity;
import com.cmcm.permission.sdk.common.ApplicationContextInstance;
import com.cmcm.permission.sdk.modle.PermissionGuideModle;
import com.cmcm.permission.sdk.modle.rulebean.PermissionRuleBean;
import com.cmcm.permission.sdk.permissionguide.FloatingData;
import com.cmcm.permission.sdk.permissionguide.FloatingDataController;
import com.cmcm.permission.sdk.permissionguide.PermissionGuideCallback;
import com.cmcm.permission.sdk.ui.OneKeyPermissionController;
import com.cmcm.permission.sdk.ui.PermissionGuideWindow;
import com.cmcm.permission.sdk.util.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 没有半自动要执行时的引导类
 */
class SemiAutomaticNoActionGuide implements ISemiAutomaticGuide {
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mCurrentIndex;
    private int mCount;
    private int mPermissionType;
    private Context mContext;

    public SemiAutomaticNoActionGuide() {
        // If no application context is available, mCount stays 0 and showGuide later returns
        // early.
        mContext = ApplicationContextInstance.getInstance().getContext();
        if (mContext == null) {
            return;
        }

        OneKeyPermissionController controller = OneKeyPermissionController.createInstance(mContext);
        if (controller == null || controller.getRequestPermissionList() == null) {
            return;
        }

        // A snapshot of the list size; later changes to the list do not change the step count.
        mCount = controller.getRequestPermissionList().size();
    }

    @Override
    public void show(Rect rect, int permissionType) {
        // Only the type is kept; the rect is ignored by this guide.
        if (mPermissionType != permissionType) {
            mPermissionType = permissionType;
        }
        showGuide();
    }

    @Override
    public void hide() {
        PermissionGuideWindow.getInstance().hide();
    }

    @Override
    public void destroy() {
        PermissionGuideWindow.getInstance().release();
    }

    @Override
    public void onInitGuide(Context context) {
        // The context argument is unused; the step count comes from the constructor.
        PermissionGuideWindow.getInstance().setGuideStepCount(mCount);
    }

    /**
     * 显示透明Activity引导
     */
    private void showActivityGuide(PermissionRuleBean bean, boolean needRelay) {
        if (mContext == null) {
            return;
        }

        // Registers a callback for the bean under key 0, the same value sent as the float_type
        // extra below.
        FloatingDataController.getInstance().putData(0, new FloatingData(0, new PermissionGuideCallback(mContext, bean)));
        Intent intent = new Intent(mContext, FixToastTransparentActivity.class);
        // Needed because mContext is the application context, and starting an activity from a
        // non-activity context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("need_switch", needRelay);
        intent.putExtra("float_type", 0);
        mContext.startActivity(intent);
        // The transition override applies only when the context is an Activity.
        if (mContext instanceof Activity) {
            ((Activity) mContext).overridePendingTransition(0, 0);
        }
    }

    private void showGuide() {
        if (mContext == null) {
            return;
        }

        boolean hasFloatWindowPerm = PermissionHelper.checkFloatWindowPermission(mContext);
        if (OneKeyPermissionController.createInstance(mContext) == null) {
            return;
        }

        List<PermissionRuleBean> list = OneKeyPermissionController.createInstance(mContext).getRequestPermissionList();
        if (list == null) {
            return;
        }

        // The index counts from 1. Example: list types [5, 3, 7] with mPermissionType 3 gives 1 at
        // type 5 and then 2 at type 3, so step 2 is set. With no match, the step is left unchanged
        // and nothing is shown.
        mCurrentIndex = 0;
        PermissionRuleBean currentBean = null;
        for (PermissionRuleBean item : list) {
            mCurrentIndex++;
            int type = item.getType();
            if (type == mPermissionType) {
                PermissionGuideWindow.getInstance().setCurrentGuideStep(mCurrentIndex);
                currentBean = item;
                break;
            }
        }
        if (currentBean == null) {
            return;
        }

        if (hasFloatWindowPerm) { //如果有悬浮窗权限就显示悬浮窗引导
            showFloatWindowGuide(currentBean);
        } else {
            //如果无悬浮窗权限，则显示透明Activity
            showActivityGuide(currentBean, false);
        }
    }

    /*
        显示悬浮窗引导图
     */
    private void showFloatWindowGuide(PermissionRuleBean bean) {
        if (bean == null) {
            return;
        }
        // The window update is posted to the main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                PermissionGuideModle permissionGuideModle = new PermissionGuideModle();
                List<String> tipsList = new ArrayList<>();
                // Copies the bean's guide texts; a null text list gives an empty tips list.
                for (int i = 0; bean.getGuideTextList() != null && i < bean.getGuideTextList().size(); i++) {
                    tipsList.add(bean.getGuideTextList().get(i));
                }
                permissionGuideModle.setGuideTipsText(tipsList);
                PermissionGuideWindow.getInstance().setGuideTipsData(permissionGuideModle);
                PermissionGuideWindow.getInstance().show();
            }
        });
    }
}
