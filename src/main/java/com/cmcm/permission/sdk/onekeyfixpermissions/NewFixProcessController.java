/*
 * Steps through a list of permission rules, opening each entry that is not yet granted through a
 * FixPermissionTool. The listener passed in is the shared record of granted types: the cursor
 * methods skip the types it marks granted, and the tool's grant callback writes into it.
 * openNextPermission opens the entry at the cursor, then moveToNextPermissionUtilEnd moves the
 * cursor past granted entries. An entry that is already on leads straight to
 * autoJumpToNextPermission, which closes the run and stops polling once the cursor reaches the
 * end.
 */
package com.cmcm.permission.sdk.onekeyfixpermissions;

import android.app.Activity;

import com.cmcm.permission.sdk.common.AccessibilityCommon;
import com.cmcm.permission.sdk.modle.rulebean.PermissionRuleBean;
import com.cmcm.permission.sdk.ui.OneKeyPermissionActivity;
import com.cmcm.permission.sdk.ui.PermissionGuideWindow;
import com.cmcm.permission.sdk.util.CommonUtils;
import com.cmcm.permission.sdk.util.DeviceUtils;
import com.cmcm.permission.sdk.util.PermissionHelper;
import com.cmcm.permission.sdk.util.manufacturer.VivoHelper;
import com.cmcm.wrapper.PermissionStep;

import java.util.List;

/**
 * 权限修复控制类
 */
public class NewFixProcessController {
    private Activity mActivity;
    private IClickFixPermissionItem mOnClickFixPermissionItem;
    /**
     * Cursor into mRequestPermissionList. It may equal the list size, which
     * autoJumpToNextPermission treats as the end of the run.
     */
    private int mCurrentPermissionIndex = 0;
    private List<PermissionRuleBean> mRequestPermissionList;
    private PermissionStateUpdateListener mPermissionStateUpdateListener;
    private int mOpenedUncheckablePermissionCount = 0;
    private int mSceneId;

    /**
     * Results of doManuallyFixPermission: OPENED_BEFORE means the permission was already granted,
     * and OPENED_NOW means a page was requested.
     */
    public static final int OPENED_ERROR = 0;
    public static final int OPENED_BEFORE = 1;
    public static final int OPENED_NOW = 2;

    public NewFixProcessController(Activity act,
                                   List<PermissionRuleBean> requestPermissionList,
                                   int requestScene, PermissionStateUpdateListener listener) {
        mActivity = act;
        mRequestPermissionList = requestPermissionList;
        mSceneId = requestScene;
        // The tool starts polling as soon as it is built. Its callback reads
        // mPermissionStateUpdateListener when it fires, not when it is created, so the assignment
        // below is still seen, and the null check covers a null listener.
        mOnClickFixPermissionItem = new FixPermissionTool(mActivity, OneKeyPermissionActivity.class,
                new FixPermissionTool.IFixPermissionListener() {
                    @Override
                    public void onStatusChanged(int permType, int status) {
                        if (mPermissionStateUpdateListener != null) {
                            // The tool only reports STATE_SUCCESS, so this records true for
                            // permType.
                            mPermissionStateUpdateListener.put(permType, status == AccessibilityCommon.STATE_SUCCESS);
                        }

                        // STATE_SUCCESS is reported as result 0 and anything else as -1.
                        PermissionStep.getInstance().notifyStepEnd(permType, 2,
                                AccessibilityCommon.STATE_SUCCESS != status ? -1: 0);
                    }
                });
        mPermissionStateUpdateListener = listener;
    }

    public void onDestroy() {
        if (null != mOnClickFixPermissionItem) {
            mOnClickFixPermissionItem.onBack();
        }
    }

    private boolean isUnCheckable(PermissionRuleBean permissionRuleBean) {
        if (permissionRuleBean == null || mPermissionStateUpdateListener == null) {
            return false;
        }

        return mPermissionStateUpdateListener.get(permissionRuleBean.getType()) &&
                3 != permissionRuleBean.getType();
    }

    private int setCurrentGuideStep() {
        // The count is pre-incremented, so the first call sets step 1. The return value is always
        // OPENED_ERROR.
        PermissionGuideWindow.getInstance().setCurrentGuideStep(++mOpenedUncheckablePermissionCount);
        return OPENED_ERROR;
    }

    private PermissionRuleBean getNextPermissionType() {
        if (null == mRequestPermissionList) {
            return null;
        }

        // A cursor left at the end wraps to 0 before the read. The empty-list check follows, so an
        // empty list returns null without calling get.
        if (mCurrentPermissionIndex == mRequestPermissionList.size()) {
            mCurrentPermissionIndex = 0;
        }

        if (mRequestPermissionList.size() == 0) {
            return null;
        }

        PermissionRuleBean permissionRuleBean = mRequestPermissionList.get(mCurrentPermissionIndex);

        // This skips entries the listener marks as granted, wrapping past the end to the start of
        // the list. When every entry is granted there is nothing to open, and null is returned.
        int skipped = 0;
        while (mPermissionStateUpdateListener != null &&
                mPermissionStateUpdateListener.get(permissionRuleBean.getType()) &&
                mCurrentPermissionIndex < mRequestPermissionList.size()) {
            // Example with three entries, where 0 and 1 are granted and the cursor is at 0:
            // skipped becomes 1 and the cursor 1, then skipped becomes 2 and the cursor 2, and
            // entry 2 is returned. If entry 2 were granted too, skipped would reach 3. The cursor
            // is left on the returned entry.
            if (++skipped == mRequestPermissionList.size()) {
                return null;
            }
            mCurrentPermissionIndex++;
            if (mCurrentPermissionIndex == mRequestPermissionList.size()) {
                mCurrentPermissionIndex = 0;
            }
            permissionRuleBean = mRequestPermissionList.get(mCurrentPermissionIndex);
        }

        return permissionRuleBean;
    }

    public void openNextPermission(boolean isAutoOpen) {
        // The step shown is the cursor plus one, taken before getNextPermissionType skips granted
        // entries.
        PermissionGuideWindow.getInstance().setCurrentGuideStep(mCurrentPermissionIndex + 1);

        if (checkScene()) {
            PermissionRuleBean permissionRuleBean = getNextPermissionType();
            // null means the list is null, empty or fully granted. No step is started, and the run
            // is not closed here.
            if (permissionRuleBean == null) {
                return;
            }

            PermissionStep.getInstance()
                    .notifyStepStart(permissionRuleBean.getType(), 2);

            int openedRet = doManuallyFixPermission(permissionRuleBean.getType());
            // The cursor moves for both results, so it is already past this entry when
            // autoJumpToNextPermission reads it.
            moveToNextPermissionUtilEnd();
            // An already-granted permission opens no page and leaves nothing to poll for, so the
            // next one is opened at once. After OPENED_NOW, the run continues only when
            // autoJumpToNextPermission is called again from outside.
            if (openedRet == OPENED_BEFORE) {
                autoJumpToNextPermission();
            }
        } else {
            // This path opens the first entry, in list order, that is not marked granted, and it
            // does not move the cursor.
            for (PermissionRuleBean permissionRuleBean : mRequestPermissionList) {
                if (permissionRuleBean != null && mPermissionStateUpdateListener != null && !mPermissionStateUpdateListener.get(permissionRuleBean.getType())) {
                    doManuallyFixPermission(permissionRuleBean.getType());
                    return;
                }
            }
        }
    }

    /**
     * Unlike getNextPermissionType, this never wraps. With four entries, the cursor at 1, and
     * entries 2 and 3 granted, the cursor ends at 4, the list size, which autoJumpToNextPermission
     * reads as the end.
     */
    private void moveToNextPermissionUtilEnd() {
        mCurrentPermissionIndex++;
        if (mCurrentPermissionIndex == mRequestPermissionList.size()) {
            return;
        }

        PermissionRuleBean permissionRuleBean = mRequestPermissionList.get(mCurrentPermissionIndex);
        while (mPermissionStateUpdateListener != null &&
                mPermissionStateUpdateListener.get(permissionRuleBean.getType())) {

            if (mCurrentPermissionIndex < mRequestPermissionList.size()) {
                mCurrentPermissionIndex++;
            }

            if (mCurrentPermissionIndex == mRequestPermissionList.size()) {
                return;
            }
            permissionRuleBean = mRequestPermissionList.get(mCurrentPermissionIndex);
        }
    }

    private int doManuallyFixPermission(int type) {
        if (mOnClickFixPermissionItem == null) {
            return OPENED_ERROR;
        }

        PermissionRuleBean permissionRuleBean = null;
        // The first rule with a matching type is used.
        for (PermissionRuleBean tmp : mRequestPermissionList) {
            if (tmp.getType() == type) {
                permissionRuleBean = tmp;
                break;
            }
        }

        // Checking first means a permission granted outside this flow is not opened again. Instead
        // the screens above OneKeyPermissionActivity are cleared, unless both DeviceUtils.isVivo
        // and VivoHelper.isNeedBackpopPermission hold.
        int status = PermissionHelper.checkPermissionStatus(mActivity.getApplicationContext(), type,
                AccessibilityCommon.STATE_SUCCESS);
        //权限已经开启，状态未更新时,再次调用权限处理
        if (AccessibilityCommon.STATE_SUCCESS == status) {
            if (!DeviceUtils.isVivo() || !VivoHelper.isNeedBackpopPermission()) {
                CommonUtils.clearActivitiesOverMe(mActivity.getApplication().getApplicationContext(), OneKeyPermissionActivity.class, type);
            }

            return OPENED_BEFORE;
        }

        // Each case hands the rule to the matching tool handler, which records its own type code
        // for polling. A type with no case opens nothing but still returns OPENED_NOW.
        switch (type) {
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_FLOATWINDOW:
                mOnClickFixPermissionItem.onClickFloatWindowPermission(permissionRuleBean);
                break;
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_NOTIFICATION:
                mOnClickFixPermissionItem.onClickNotificationPermission(permissionRuleBean);
                break;
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_AUTO_START:
                mOnClickFixPermissionItem.onClickAutoStartPermission(permissionRuleBean);
                break;
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_APP_INFO:
                mOnClickFixPermissionItem.onClickAppUsageInfoPermission(permissionRuleBean);
                break;
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_ALLOW_NOTIFICATION:
                mOnClickFixPermissionItem.onClickAllowNotificationPermission(permissionRuleBean);
                break;
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_SHORTCUT:
                mOnClickFixPermissionItem.onClickShortCutPermission(permissionRuleBean);
                break;
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_OVERLAY_WINDOW:
                mOnClickFixPermissionItem.onClickOverlayWindowPermission(permissionRuleBean);
                break;
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_ACC:
                mOnClickFixPermissionItem.onClickAccessibilityPermission(permissionRuleBean);
                break;
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_WRITE_SETTING:
                mOnClickFixPermissionItem.onClickWriteSettingPermission(permissionRuleBean);
                break;
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_SCREEN_LOCK_OVERLAY:
                mOnClickFixPermissionItem.onClickScreenLockOverlayPermission(permissionRuleBean);
                break;
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_START_BG_ACTIVITY:
                mOnClickFixPermissionItem.onClickStartBgActivityPermission(permissionRuleBean);
                break;
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_INSTEAD_DIAL:
                mOnClickFixPermissionItem.onClickInsteadDefaultDialerApp(permissionRuleBean);
            default:
                break;
        }
        return OPENED_NOW;
    }

    /**
     * Only clears the activities above OneKeyPermissionActivity, passing the code 1000 where other
     * calls pass a permission type. It is skipped when both DeviceUtils.isVivo and
     * VivoHelper.isNeedBackpopPermission hold.
     */
    private void showUncertainDialog() {
        if (!DeviceUtils.isVivo() || !VivoHelper.isNeedBackpopPermission()) {
            CommonUtils.clearActivitiesOverMe(mActivity, OneKeyPermissionActivity.class, 1000);
        }
    }

    public boolean checkScene() {
        return true;
    }

    /**
     * Continues the run: while the cursor is inside the list, the next entry is opened. Once the
     * cursor reaches the list size, the run is closed.
     */
    public void autoJumpToNextPermission() {
        if (null != mOnClickFixPermissionItem && DeviceUtils.isVivo()) {
            VivoHelper.isNeedBackpopPermission();
        }

        if (null == mRequestPermissionList) {
            return;
        }

        if (checkScene()) {
            if (mCurrentPermissionIndex < mRequestPermissionList.size()) {
                openNextPermission(true);
            } else {
                boolean uncertainIp = false;
                // An entry counts as uncertain when its rule is not checkable and the listener has
                // not marked its type granted. One such entry is enough.
                for (PermissionRuleBean b : mRequestPermissionList) {
                    if (false == b.getCheckable() &&
                            mPermissionStateUpdateListener != null &&
                            mPermissionStateUpdateListener.get(b.getType()) == false) {
                        uncertainIp = true;
                    }
                }

                // showUncertainDialog needs both the listener's manuallyFixFinish and an uncertain
                // entry. The guide window is hidden and the counter reset either way.
                if (mPermissionStateUpdateListener != null && true == mPermissionStateUpdateListener.manuallyFixFinish() &&
                        uncertainIp) {
                    showUncertainDialog();
                }
                PermissionGuideWindow.getInstance().hide();
                mOpenedUncheckablePermissionCount = 0;
                // Monitoring is stopped here, at the end of the run, on every maker.
                if (null != mOnClickFixPermissionItem) {
                    mOnClickFixPermissionItem.onBack();
                }

            }
        }
    }
}
