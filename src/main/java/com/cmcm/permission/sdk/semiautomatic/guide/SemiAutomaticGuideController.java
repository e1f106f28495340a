/*
 * Turns permission-fix progress callbacks into on-screen guides, picking one of five guide classes
 * by index (0 cover window, 1 highlight activity, 2 highlight window, 3 no-action, 4 toast).
 * Guides are created lazily, initialised once with the context and cached in a map. Every show and
 * hide is posted to the main looper, so guides change in the order the callbacks arrive. The
 * target rect and permission type are static, shared by all instances and set from outside through
 * the static setters. release hides and destroys every cached guide and drops the context, after
 * which getGuide returns null and posted work does nothing.
 */
package com.cmcm.permission.sdk.semiautomatic.guide;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.cmcm.permission.sdk.action.PermissionFixMgr;
import com.cmcm.permission.sdk.common.AccessibilityCommon;
import com.cmcm.permission.sdk.modle.rulebean.PermissionRuleBean;
import com.cmcm.permission.sdk.util.LogUtils;
import com.cmcm.permission.sdk.util.PermissionHelper;
import com.cmcm.permission.sdk.util.manufacturer.VivoHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 半自动授权提示控制类
 */
public class SemiAutomaticGuideController implements PermissionFixMgr.OnPermissionFixedCallBack {
    private Context mContext;
    /**
     * Main-thread handler that all guide show and hide work is posted to, which keeps UI calls on
     * the main thread and in callback order.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cache keyed by guide index; an index with no guide class maps to null.
     */
    private Map<Integer, ISemiAutomaticGuide> mGuides = new HashMap<>();

    /**
     * Guide last shown for an action result; onSinglePermissionFixed hides it and release clears
     * it. onFixFinished does not set it.
     */
    private volatile ISemiAutomaticGuide mCurentActionGuide;
    /**
     * Static fields shared by every controller instance; written under the class lock by the
     * setters and read without it, with volatile making the latest value visible.
     */
    private static volatile Rect mCurrentRect;
    private static volatile int mPermissionType;

    public SemiAutomaticGuideController(Context context) {
        mContext = context;
    }

    public static synchronized void setPermissionType(int type) {
        mPermissionType = type;
    }

    /**
     * Returns the cached guide for the index, or builds, caches and initialises it. Returns null
     * after release, when the context is null.
     */
    private ISemiAutomaticGuide getGuide(int type) {
        if (mContext == null) {
            return null;
        }
        ISemiAutomaticGuide guide = mGuides.get(type);
        if (guide != null) {
            return guide;
        }

        switch (type) {
            case 0:
                guide = new SemiautomaticCoverWindowGuide();
                break;
            case 1:
                guide = new SemiAutomaticHighLightActivityGuide();
                break;
            case 2:
                guide = new SemiAutomaticHighLightWindowGuide();
                break;
            case 3:
                guide = new SemiAutomaticNoActionGuide();
                break;
            case 4:
                guide = new SemiAutomaticToastGuide();
                break;

            default:
                break;
        }

        // A null guide is cached too, but get then returns null, so a later call for the same
        // unknown index goes through the switch again.
        mGuides.put(type, guide);

        if (guide == null) {
            return null;
        }

        // Runs only on first creation; cached guides are not initialised again.
        guide.onInitGuide(mContext);

        return guide;
    }

    @Override
    public void onSinglePermissionFixStart(PermissionRuleBean bean) {

    }

    @Override
    public void onSinglePermissionFixed(PermissionRuleBean bean, boolean isGuideShow, int from) {
        // Posted rather than run directly, so it runs after any show that onActionExecute posted
        // earlier.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCurentActionGuide != null) {
                    mCurentActionGuide.hide();
                }
            }
        });
    }

    @Override
    public void onFixFinished(boolean success) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Index 0 is the cover window guide, which ignores the rect, so null is passed.
                ISemiAutomaticGuide activityGuide = getGuide(0);
                if (activityGuide == null) {
                    return;
                }
                activityGuide.show(null, mPermissionType);
            }
        });
    }

    /**
     * 根据Action的执行展示特定状态的view
     */
    @Override
    public void onActionExecute(int resultCode) {
        // Only result codes 20 and 114 produce a guide; every other code is ignored.
        if (resultCode != 20
                && resultCode != 114) {
            return;
        }
        if (resultCode == 114) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCurentActionGuide = getGuide(3);
                    if (mCurentActionGuide == null) {
                        return;
                    }
                    // mCurrentRect is read when the runnable runs, not when it is posted, so a
                    // setShowRect call in between is seen.
                    mCurentActionGuide.show(mCurrentRect, mPermissionType);
                }
            });
            return;
        }

        // mPermissionType is 0 until setPermissionType sets another value; with type 0, no guide
        // is shown.
        if (mPermissionType == 0) {
            return;
        }
        // This status check runs on the calling thread before anything is posted; if the
        // permission is already granted, no guide is shown.
        boolean hasPermission = PermissionHelper.checkPermissionStatus(mContext, mPermissionType, AccessibilityCommon.STATE_SUCCESS)
                == AccessibilityCommon.STATE_SUCCESS;
        if (hasPermission) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ISemiAutomaticGuide guide;
                // Prefers the overlay window when floating-window permission is granted. Otherwise
                // it uses the activity when the VivoHelper check passes, and otherwise the toast.
                if (PermissionHelper.checkFloatWindowPermission(mContext)) {
                    guide = getGuide(2);

                } else if (VivoHelper.checkStartBgActivityPermission(mContext)) {
                    guide = getGuide(1);

                } else { //没有悬浮窗权限同时没有vivo的后台弹出界面权限  就使用Toast
                    guide = getGuide(4);
                }

                if (guide == null) {
                    return;
                }
                guide.show(mCurrentRect, mPermissionType);
                // Stored only after a successful show, so the next onSinglePermissionFixed hides
                // this guide.
                mCurentActionGuide = guide;
            }
        });

        // Reached only for code 20 when a guide show has been posted.
        LogUtils.e(SemiAutomaticGuideController.class.getSimpleName(), "---------------- dismiss ----------" + resultCode + ", rect = " + mCurrentRect);
    }

    public static void setShowRect(Rect rect) {
        synchronized (SemiAutomaticGuideController.class) {
            mCurrentRect = rect;
        }
    }

    /**
     * Each cached guide is hidden and then destroyed. Clearing the context makes getGuide return
     * null for work that is still queued.
     */
    public void release() {
        if (mGuides != null) {
            for (int key : mGuides.keySet()) {
                ISemiAutomaticGuide guide = mGuides.get(key);
                if (guide == null) {
                    continue;
                }
                guide.hide();
                guide.destroy();
            }
            mGuides.clear();
        }

        mContext = null;
        mCurentActionGuide = null;
    }
}
