/*
 * Walks the user to one system permission page at a time and checks once a second whether that
 * permission has become granted. Each click handler returns at once when its permission is already
 * on. Otherwise it records a type code in mFixType and calls jumpPermissionPage, which opens the
 * page and shows a guide over it. A Timer started by the constructor posts a message every second
 * to a main-thread Handler, and checkPermission then reports a granted state to the listener once
 * and resets mFixType to 0. onBack stops that polling and hides the guide window.
 */
package com.cmcm.permission.sdk.onekeyfixpermissions;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cmcm.permission.sdk.accessibilityopen.FixToastTransparentActivity;
import com.cmcm.permission.sdk.common.AccessibilityCommon;
import com.cmcm.permission.sdk.controller.PermissionGuideController;
import com.cmcm.permission.sdk.modle.rulebean.PermissionRuleBean;
import com.cmcm.permission.sdk.permissionguide.FloatingData;
import com.cmcm.permission.sdk.permissionguide.FloatingDataController;
import com.cmcm.permission.sdk.permissionguide.PermissionGuideCallback;
import com.cmcm.permission.sdk.ui.MIUIGuideActivity;
import com.cmcm.permission.sdk.ui.PermissionGuideWindow;
import com.cmcm.permission.sdk.util.CommonUtils;
import com.cmcm.permission.sdk.util.DeviceUtils;
import com.cmcm.permission.sdk.util.FloatWindowsPermissionHelper;
import com.cmcm.permission.sdk.util.PermissionHelper;
import com.cmcm.permission.sdk.util.PhoneModelUtils;
import com.cmcm.permission.sdk.util.manufacturer.MeiZuUtil;
import com.cmcm.permission.sdk.util.manufacturer.VivoHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修复权限逻辑
 */
public class FixPermissionTool implements IClickFixPermissionItem{

    static final String TAG = "FixPermissionToolEx";
    private boolean mIsMonitoring;
    /**
     * Type code of the permission being fixed. 0 means none, so checkPermission does nothing until
     * a click handler sets a code.
     */
    private int mFixType = 0;
    private Activity mContext;
    private IFixPermissionListener mListener;
    /**
     * Activity class passed to CommonUtils.clearActivitiesOverMe, so the screens opened above it
     * are cleared after a grant or a failed jump.
     */
    private Class backClass;

    /**
     * Polling starts here, not at the first click. The handler is created first and the timer is
     * scheduled in startMonitor, so the first tick comes about one second after construction.
     */
    public FixPermissionTool(Activity context, Class back, IFixPermissionListener listener) {
        mContext = context;
        backClass = back;
        prepareHandle();
        this.mListener = listener;
        startMonitor();
    }

    @Override
    public void onClickFloatWindowPermission(PermissionRuleBean manualRuleInfo) {
        // This pattern holds in every click handler below: a permission that is already on is
        // neither recorded nor opened, so mFixType keeps its previous value.
        if (PermissionHelper.checkFloatWindowPermission(mContext)) {
            return;
        }

        mFixType = 1;
        jumpPermissionPage(manualRuleInfo);
    }

    @Override
    public void onClickNotificationPermission(PermissionRuleBean manualRuleInfo) {
        if (PermissionHelper.checkNotificationPermission(mContext, "")) {
            return;
        }

        mFixType = 2;
        jumpPermissionPage(manualRuleInfo);
    }

    @Override
    public void onClickAppUsageInfoPermission(PermissionRuleBean manualRuleInfo) {
        if (PermissionHelper.checkUsageAccessEnable(mContext)) {
            return;
        }

        mFixType = 4;
        jumpPermissionPage(manualRuleInfo);
    }

    @Override
    public void onClickShortCutPermission(PermissionRuleBean manualRuleInfo) {
        if (PermissionHelper.checkShortCutPermission()) {
            return;
        }

        mFixType = 11;
        jumpPermissionPage(manualRuleInfo);
    }

    @Override
    public void onClickAutoStartPermission(PermissionRuleBean manualRuleInfo) {
        if (PermissionHelper.checkAutoStartPermission()) {
            return;
        }

        mFixType = 3;
        jumpPermissionPage(manualRuleInfo);
    }

    @Override
    public void onClickOverlayWindowPermission(PermissionRuleBean manualRuleInfo) {
        if (PermissionHelper.checkOverlayWindowPermission(mContext)) {
            return;
        }

        mFixType = 13;
        jumpPermissionPage(manualRuleInfo);
    }

    @Override
    public void onClickAccessibilityPermission(PermissionRuleBean manualRuleInfo) {
        if (PermissionHelper.checkAccessibilityPermission(mContext)) {
            return;
        }

        mFixType = 12;
        jumpPermissionPage(manualRuleInfo);
    }

    @Override
    public void onClickWriteSettingPermission(PermissionRuleBean manualRuleInfo) {
        if (PermissionHelper.checkWriteSettingPermission(mContext)) {
            return;
        }
        
        mFixType = 31;
        jumpPermissionPage(manualRuleInfo);
    }

    @Override
    public void onClickScreenLockOverlayPermission(PermissionRuleBean manualRuleInfo) {
        if (PermissionHelper.checkScreenLockOverlayPermission(mContext)) {
            return;
        }

        mFixType = 32;
        jumpPermissionPage(manualRuleInfo);
    }

    @Override
    public void onClickStartBgActivityPermission(PermissionRuleBean manualRuleInfo) {
        if (PermissionHelper.checkStartBgActivityPermission()) {
            return;
        }

        mFixType = 100;
        jumpPermissionPage(manualRuleInfo);
    }

    @Override
    public void onClickAllowNotificationPermission(PermissionRuleBean manualRuleInfo) {
        if (PermissionHelper.checkAllowNotificationPermission(mContext)) {
            return;
        }

        mFixType = 10;
        jumpPermissionPage(manualRuleInfo);
    }

    @Override
    public void onClickInsteadDefaultDialerApp(PermissionRuleBean manualRuleInfo) {
        if (PermissionHelper.checkDialerInsteadPermission(mContext)) {
            return;
        }

        mFixType = 101;
        jumpPermissionPage(manualRuleInfo);
    }

    /**
     * There are two routes. When isNeedSwitchStack holds, the guide is shown first and the
     * settings page is opened 200 ms later from a new Handler. Otherwise the page is opened at
     * once, and the guide follows only if the jump worked.
     */
    private void jumpPermissionPage(final PermissionRuleBean manualRuleInfo) {
        if(isNeedSwitchStack()) {
            prePareGuide(manualRuleInfo);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    manualRuleInfo.jumpToPermissionPage(mContext);

                    // Only the float-window handler (1) and the shortcut handler (11) set these
                    // codes. When PhoneModelUtils.isMiuiV8 holds, FloatWindowsPermissionHelper may
                    // need a second jump to reach the page.
                    if ((mFixType == 1 || mFixType == 11) && PhoneModelUtils.isMiuiV8()) {
                        if(FloatWindowsPermissionHelper.checkNeedToJumpSecondTimes(mContext,manualRuleInfo.getIntentBean())) {
                            if(FloatWindowsPermissionHelper.jumpToMIUIV8FloatWindowPermissionPage(mContext,manualRuleInfo.getIntentBean())) {
                                return;
                            }
                        }
                    }

                }
            }, 200);
        } else {
            // A failed jump ends the fix. The stack above backClass is cleared, except when
            // DeviceUtils.isVivo and VivoHelper.isNeedBackpopPermission both hold. onBack then
            // stops polling, so mFixType stays set but is not checked until startMonitor runs
            // again.
            if (!manualRuleInfo.jumpToPermissionPage(mContext)) {
                if (!DeviceUtils.isVivo() || !VivoHelper.isNeedBackpopPermission()) {
                    CommonUtils.clearActivitiesOverMe(mContext.getApplicationContext(), backClass, mFixType, true);
                }

                onBack();
                return;
            }

            if ((mFixType == 1 || mFixType == 11) && PhoneModelUtils.isMiuiV8()) {
                if(FloatWindowsPermissionHelper.checkNeedToJumpSecondTimes(mContext,manualRuleInfo.getIntentBean())) {
                    // When a second jump is needed but fails, this returns before showGuide, so no
                    // guide is drawn over the page.
                    if(!FloatWindowsPermissionHelper.jumpToMIUIV8FloatWindowPermissionPage(mContext,manualRuleInfo.getIntentBean())) {
                        return;
                    }
                }
            }

            showGuide(manualRuleInfo);
        }
    }

    private void prePareGuide(PermissionRuleBean manualRuleInfo) {
        showActivityGuide(manualRuleInfo, true);
    }

    /**
     * The guide is posted 500 ms after the jump on the shared main-thread handler. Where
     * isNeedActivityGuide holds, it is drawn by an activity. Otherwise PermissionGuideController
     * draws it, and any exception there is printed and swallowed so the fix keeps running.
     */
    private void showGuide(final PermissionRuleBean manualRuleInfo) {
        mHandler = prepareHandle();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isNeedActivityGuide()) {
                    showActivityGuide(manualRuleInfo, false);
                } else {
                    try {
                        PermissionGuideController controller = new PermissionGuideController();
                        controller.showGuideView(mContext, manualRuleInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 500);
    }

    /**
     * needSwitch is sent to FixToastTransparentActivity as the "need_switch" extra. It is true
     * only on the prePareGuide path.
     */
    private void showActivityGuide(PermissionRuleBean manualRuleInfo, boolean needSwitch) {
        PermissionGuideController controller = new PermissionGuideController();
        int resId = controller.choseGuideViewStyle(manualRuleInfo);
        
        // Style ids 2000 to 2004 and 2011 go to MIUIGuideActivity with the id minus 2000, so 2003
        // gives 3 and 2011 gives 11. Every other id uses the transparent activity below.
        if((resId >= 2000 && resId < 2005) || (resId == 2011)) {
            boolean isMeizu45 = false;
            if(MeiZuUtil.isMeizuFlymeOverVersion(45)) {
                isMeizu45 = true;
            }
            MIUIGuideActivity.toStart(mContext,resId - 2000, isMeizu45);
            return;
        }

        // The guide callback is stored under key 0, the same 0 that is sent below as the
        // "float_type" extra.
        FloatingDataController.getInstance().putData(0, new FloatingData(0, new PermissionGuideCallback(mContext, manualRuleInfo)));
        Intent intent = new Intent(mContext, FixToastTransparentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("need_switch", needSwitch);
        intent.putExtra("float_type", 0);
        mContext.startActivity(intent);
        // Passing 0 for both animations makes the switch to the transparent activity run without a
        // transition animation.
        mContext.overridePendingTransition(0, 0);
    }

    private boolean isNeedActivityGuide() {
        // This is true when DeviceUtils.isOppo holds, or
        // VivoHelper.isVivoNeedApplyFloatWindowPermission holds, or the device runs API 24
        // (Android 7.0) or later. In each case it is true only while the alert-window permission
        // is off.
        return (DeviceUtils.isOppo() || VivoHelper.isVivoNeedApplyFloatWindowPermission() || Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) && !FloatWindowsPermissionHelper.isAlertWindowPermissionOn(mContext);
    }

    @Override
    public void onBack() {
        // The timer is stopped before the window is hidden. A tick already queued on the handler
        // is dropped, because mIsMonitoring is false by then.
        stopMonitor();
        PermissionGuideWindow.getInstance().hide();
    }

    private void checkPermission() {
        if (mFixType == 0) {
            return;
        }

        int status = PermissionHelper.checkPermissionStatus(mContext, mFixType, AccessibilityCommon.STATE_SUCCESS);
        // Only STATE_SUCCESS is reported; any other status is ignored and checked again on the
        // next tick.
        if (status == AccessibilityCommon.STATE_SUCCESS) {
            mListener.onStatusChanged(mFixType, status);
            if (!DeviceUtils.isVivo() || !VivoHelper.isNeedBackpopPermission()) {
                CommonUtils.clearActivitiesOverMe(mContext.getApplicationContext(), backClass, mFixType);
            }
            // Reported once; the next fix sets its own type.
            mFixType = 0;
        }
    }


    public interface IFixPermissionListener{
        void onStatusChanged(int permType, int status);
    }

    private Handler mHandler;
    static final int HANDLER_MESSAGE_TIMER = 111212;

    private Timer mTimer;

    /**
     * Creates the main-looper Handler once and returns that same object on later calls, so the
     * reassignment of mHandler in showGuide keeps the same handler. The Timer fires on its own
     * thread, but the messages are handled on the main thread.
     */
    private Handler prepareHandle() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case HANDLER_MESSAGE_TIMER:
                            // Messages still queued after stopMonitor arrive here with
                            // mIsMonitoring false and are ignored.
                            if (mIsMonitoring) {
                                checkPermission();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        return mHandler;
    }


    /**
     * Does nothing while already monitoring. After stopMonitor a new Timer is created, because a
     * cancelled java.util.Timer cannot be scheduled again. The timer thread only posts a message,
     * so every permission check runs on the main thread.
     */
    public void startMonitor() {
        if (mIsMonitoring) {
            return;
        }

        mIsMonitoring = true;
        prepareHandle();


        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // prepareHandle has set mHandler before the timer is scheduled, so mHandler is
                // non-null here.
                mHandler.sendEmptyMessage(HANDLER_MESSAGE_TIMER);
            }
        }, 1000, 1000);

    }


    public void stopMonitor() {
        if (!mIsMonitoring) {
            return;
        }
        mIsMonitoring = false;
        if (mTimer != null) {
            // The Timer is cancelled and dropped, but mHandler is kept for a later startMonitor.
            mTimer.cancel();
            mTimer = null;
        }
    }

    private boolean isNeedSwitchStack() {
        // True when DeviceUtils.isAboveColoerOSV3 or DeviceUtils.isVivo holds, and only while the
        // float-window permission is off. It selects the guide-first route in jumpPermissionPage.
        return (DeviceUtils.isAboveColoerOSV3() || DeviceUtils.isVivo()) && !PermissionHelper.checkFloatWindowPermission(mContext);
    }

}
