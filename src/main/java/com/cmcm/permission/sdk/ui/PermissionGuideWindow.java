/*
 * Shows a floating bottom-of-screen guide over another app, with a "current/total" step line and
 * optional tip lines, through one shared instance. Callers set the tips, the current step and the
 * step count, then call show() or showGuideStepWindow(); each call rebuilds the content from those
 * fields and re-adds the window. The FloatingWindow and inflated layout are created on the first
 * show and reused until release().
 */
package com.cmcm.permission.sdk.ui;

import android.content.Context;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.permission.R;
import com.cmcm.permission.sdk.common.ApplicationContextInstance;
import com.cmcm.permission.sdk.modle.PermissionGuideModle;
import com.cmcm.permission.sdk.ui.view.FloatingWindow;
import com.cmcm.permission.sdk.util.PermissionHelper;

/**
 * The floating guide over a settings page: "step i/n" and the tips. Shows only with the overlay
 * permission.
 */
public class PermissionGuideWindow {
    /**
     * Built once from the SDK's application context; if that context is still null, the instance
     * keeps a null context and every show does nothing.
     */
    private static PermissionGuideWindow sInstance;

    private final Context mContext;
    private FloatingWindow mWindow;
    private View mContentView;
    private int mCurrentStep;
    private int mStepCount;
    /**
     * The tips source; null means show() draws no tip lines.
     */
    private PermissionGuideModle mTips;

    private PermissionGuideWindow(Context context) {
        mContext = context;
    }

    public static synchronized PermissionGuideWindow getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionGuideWindow(ApplicationContextInstance.getInstance().getContext());
        }
        return sInstance;
    }

    public void setGuideTipsData(PermissionGuideModle tips) {
        mTips = tips;
    }

    public void setCurrentGuideStep(int step) {
        mCurrentStep = step;
    }

    public void setGuideStepCount(int count) {
        mStepCount = count;
    }

    /**
     * The step line and the tips.
     */
    public void show() {
        show(true);
    }

    /**
     * The step line only.
     */
    public void showGuideStepWindow() {
        show(false);
    }

    private void show(boolean withTips) {
        // Without the overlay permission nothing is shown, but the step and tip fields stay set
        // for a later call.
        if (mContext == null || !PermissionHelper.checkOverlayWindowPermission(mContext)) {
            return;
        }
        if (mWindow == null) {
            mWindow = new FloatingWindow(mContext);
            mWindow.setGravity(Gravity.BOTTOM);
            // Inflated with no parent because the view is added to the window manager as its own
            // window.
            mContentView = LayoutInflater.from(mContext).inflate(R.layout.permission_guide_window, null, false);
        }
        TextView step = mContentView.findViewById(R.id.guide_step);
        // Step 2 of 3 gives "2/3"; a count of 0 or 1 leaves the line empty.
        step.setText(mStepCount > 1 ? mCurrentStep + "/" + mStepCount : "");
        LinearLayout tips = mContentView.findViewById(R.id.guide_tips);
        // Cleared on every call so tip lines never pile up across shows.
        tips.removeAllViews();
        if (withTips && mTips != null) {
            for (CharSequence tip : mTips.getGuideTipsText()) {
                TextView line = new TextView(mContext);
                // String tips are parsed as HTML; other CharSequences, such as already styled
                // text, are kept as they are.
                line.setText(tip instanceof String ? Html.fromHtml((String) tip) : tip);
                tips.addView(line);
            }
        }
        // FloatingWindow.show ignores the call while a view is attached, so dismissing first makes
        // each call re-add the content.
        mWindow.dismiss();
        mWindow.show(mContentView);
    }

    public void hide() {
        if (mWindow != null) {
            mWindow.dismiss();
        }
    }

    public void release() {
        hide();
        // Dropping the window and view makes the next show build fresh ones; the step and count
        // values are kept.
        mWindow = null;
        mContentView = null;
        mTips = null;
    }
}
