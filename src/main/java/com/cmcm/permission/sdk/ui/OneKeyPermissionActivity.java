/*
 * Runs the one-key fix flow on top of OneKeyPermissionController. In auto mode the button checks
 * that accessibility is on and starts the controller's fix with a semi-automatic guide; progress
 * then arrives through the IPermissionFixedHandler methods. In manual mode a
 * NewFixProcessController opens settings pages one at a time, and the user's return is handled in
 * onNewIntent (when a fixtype extra is present) and in onResume. A permission counts as on when
 * mMarked has an entry for it, or else when the status check reports success. When the screen is
 * destroyed, the overall result is sent back through the controller.
 */
package com.cmcm.permission.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.permission.R;
import com.cmcm.permission.sdk.AccessibilityDirectorInstance;
import com.cmcm.permission.sdk.action.PermissionFixExecutor;
import com.cmcm.permission.sdk.client.AccessibilityFixItem;
import com.cmcm.permission.sdk.client.IPermissionFixedHandler;
import com.cmcm.permission.sdk.common.AccessibilityCommon;
import com.cmcm.permission.sdk.communicator.UiMessageHandlerImp;
import com.cmcm.permission.sdk.modle.rulebean.PermissionRuleBean;
import com.cmcm.permission.sdk.onekeyfixpermissions.NewFixProcessController;
import com.cmcm.permission.sdk.onekeyfixpermissions.PermissionStateUpdateListener;
import com.cmcm.permission.sdk.semiautomatic.guide.SemiAutomaticGuideController;
import com.cmcm.permission.sdk.ui.widget.WaveView;
import com.cmcm.permission.sdk.util.AccessibilityUtil;
import com.cmcm.permission.sdk.util.PermissionHelper;
import com.cmcm.permission.sdk.util.preference.PreferencesUtils;

import java.util.List;

/**
 * The one-key fix screen: the permissions the app asks for, their state, and the button that
 * fixes them (guide_type 2 through accessibility, 1 by hand).
 */
public class OneKeyPermissionActivity extends Activity implements IPermissionFixedHandler {
    public static final String EXTRA_GUIDE_TYPE = "guide_type";
    public static final String EXTRA_NEED_SCAN = "onekey_need_scan";
    public static final String EXTRA_NEED_UI = "onekey_need_ui";
    public static final String EXTRA_FIX_TYPE = "fixtype";
    /**
     * When this is true, onCreate or onNewIntent simply finishes the screen.
     */
    public static final String EXTRA_EXIT = "_extra_exit";
    public static final int GUIDE_TYPE_MANUAL = 1;
    public static final int GUIDE_TYPE_AUTO = 2;
    /**
     * How long the scan animation runs before the problem state appears.
     */
    private static final long SCAN_MS = 1000;

    private OneKeyPermissionController mController;
    private UiMessageHandlerImp mUiMessageHandler;
    private TextView mTitle;
    private TextView mSubTitle;
    private LinearLayout mRules;
    private Button mButton;
    private WaveView mWave;
    private boolean mIsAuto;
    private NewFixProcessController mManualFix;
    private SemiAutomaticGuideController mSemiAutomaticGuide;
    /**
     * True while the manual flow has sent the user to a settings page, so a plain return in
     * onResume moves on to the next permission.
     */
    private boolean mStepPageOpened;
    /** The success state shows: the button closes the screen. */
    private boolean mFinished;
    /**
     * States the user confirmed by hand, keyed by type; a marked entry overrides the status check
     * in get.
     */
    private final SparseBooleanArray mMarked = new SparseBooleanArray();
    private final PermissionStateUpdateListener mListener = new PermissionStateUpdateListener() {
        @Override
        public void put(int type, boolean on) {
            mMarked.put(type, on);
        }

        @Override
        public boolean get(int type) {
            // Uses indexOfKey rather than get(type), so an entry stored as false stays false
            // instead of falling back to the status check.
            int index = mMarked.indexOfKey(type);
            return index >= 0 ? mMarked.valueAt(index)
                    : PermissionHelper.checkPermissionStatus(OneKeyPermissionActivity.this, type, AccessibilityCommon.STATE_SUCCESS)
                            == AccessibilityCommon.STATE_SUCCESS;
        }

        @Override
        public boolean manuallyFixFinish() {
            // Only checkable rules count here, and each must get 3 back when 3 is also passed as
            // the default; uncheckable rules are settled through askUncheckable.
            List<PermissionRuleBean> rules = mController.getRequestPermissionList();
            for (int i = 0; rules != null && i < rules.size(); i++) {
                if (rules.get(i).getCheckable()
                        && PermissionHelper.checkPermissionStatus(OneKeyPermissionActivity.this, rules.get(i).getType(), 3) != 3) {
                    return false;
                }
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An exit intent closes the screen before any view or controller is set up, which leaves
        // mController null for onDestroy's check.
        if (getIntent().getBooleanExtra(EXTRA_EXIT, false)) {
            finish();
            return;
        }
        setContentView(R.layout.onekey_permission_activity);
        mTitle = findViewById(R.id.onekey_title);
        mSubTitle = findViewById(R.id.onekey_sub_title);
        mRules = findViewById(R.id.onekey_rules);
        mButton = findViewById(R.id.onekey_button);
        mWave = findViewById(R.id.onekey_wave);
        // The handler gets this activity as its callback and is set on the director; this is how
        // the fix callbacks below reach the screen.
        mController = OneKeyPermissionController.createInstance(getApplicationContext());
        mUiMessageHandler = new UiMessageHandlerImp(mController);
        mUiMessageHandler.registerCallback(this);
        AccessibilityDirectorInstance.getInstance(this).setUiMessageHandler(mUiMessageHandler);
        // A missing extra means auto mode; any value other than 2 means manual.
        mIsAuto = getIntent().getIntExtra(EXTRA_GUIDE_TYPE, GUIDE_TYPE_AUTO) == GUIDE_TYPE_AUTO;
        // The manual controller exists only in manual mode. finishManualFixIfDone dereferences it,
        // and each of its callers runs only in manual mode.
        if (!mIsAuto) {
            mManualFix = new NewFixProcessController(this, mController.getRequestPermissionList(), mController.getScene(), mListener);
        }
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFixClicked();
            }
        });

        // When need_scan is 1, the scan texts show, the button is hidden and the wave runs for
        // SCAN_MS before the problem state is shown.
        if (getIntent().getIntExtra(EXTRA_NEED_SCAN, 0) == 1) {
            mTitle.setText(mController.getScanProgressText());
            mSubTitle.setText(mController.getScanProgressSubText());
            mButton.setVisibility(View.GONE);
            mWave.startSpreadAnim();
            mTitle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWave.stopSpreadAnim();
                    showProblem();
                }
            }, SCAN_MS);
        } else {
            showProblem();
        }
        // When need_ui is 0, the fix starts at once without waiting for a tap.
        if (getIntent().getIntExtra(EXTRA_NEED_UI, 1) == 0) {
            onFixClicked();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes onResume and onPause read this intent's fixtype instead of the first
        // intent's.
        setIntent(intent);
        if (intent.getBooleanExtra(EXTRA_EXIT, false)) {
            finish();
            return;
        }
        // Rows are rebuilt first, so a state changed in settings shows even when no fix step
        // follows.
        refreshRules();
        int fixType = intent.getIntExtra(EXTRA_FIX_TYPE, 0);
        // With no fixtype, or in auto mode, there is nothing more to do.
        if (mManualFix == null || fixType == 0) {
            return;
        }
        // An uncheckable type ends the page flow, and the user is asked instead.
        if (fixType == AccessibilityCommon.ACCESSIBILITY_TYPE_ID_UNCHECKABLE) {
            mStepPageOpened = false;
            askUncheckable();
        } else if (!finishManualFixIfDone()) {
            mStepPageOpened = true;
            mManualFix.autoJumpToNextPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acts only on a return without a fixtype. The fixtype case is handled in onNewIntent,
        // which Android calls before onResume.
        if (mManualFix != null && mStepPageOpened && getIntent().getIntExtra(EXTRA_FIX_TYPE, 0) == 0
                && !finishManualFixIfDone()) {
            mManualFix.autoJumpToNextPermission();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mManualFix != null && mStepPageOpened) {
            // Dropping fixtype here lets the next onResume treat the return as a plain one and
            // advance.
            getIntent().removeExtra(EXTRA_FIX_TYPE);
        }
    }

    /**
     * Asks, for each uncheckable permission not marked yet, whether the user turned it on.
     */
    private void askUncheckable() {
        List<PermissionRuleBean> rules = mController.getRequestPermissionList();
        for (int i = 0; rules != null && i < rules.size(); i++) {
            final PermissionRuleBean rule = rules.get(i);
            // Skips checkable rules and rules that are already marked or reported on.
            if (rule.getCheckable() || mListener.get(rule.getType())) {
                continue;
            }
            // One dialog per remaining rule; they are all shown at once, one stacked on another.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.onekey_manual_confirm_question, rule.getTitle()))
                    .setPositiveButton(R.string.onekey_manual_confirm_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The confirmation is kept in memory and, when the type has a
                            // preference key, stored so that the state lasts beyond this screen.
                            mListener.put(rule.getType(), true);
                            String key = PermissionFixExecutor.prefKeyOf(rule.getType());
                            if (key != null) {
                                PreferencesUtils.getIns(OneKeyPermissionActivity.this).putBoolean(key, true);
                            }
                            refreshRules();
                            // This answer may have been the last one missing, so the run can end
                            // here.
                            finishManualFixIfDone();
                        }
                    })
                    .setNegativeButton(R.string.onekey_manual_confirm_no, null)
                    .show();
        }
    }

    private void showProblem() {
        // Auto and manual modes read their own title, subtitle and button texts.
        mTitle.setText(mIsAuto ? mController.getProblemTitle() : mController.getmProblemTitleManually());
        mSubTitle.setText(mIsAuto ? mController.getProblemSubTitle() : mController.getProblemSubTitleManually());
        mButton.setText(mIsAuto ? mController.getProblemButtonText() : mController.getmProblemButtonTextManually());
        mButton.setVisibility(View.VISIBLE);
        refreshRules();
    }

    private void refreshRules() {
        mRules.removeAllViews();
        List<PermissionRuleBean> rules = mController.getRequestPermissionList();
        if (rules == null) {
            return;
        }
        for (PermissionRuleBean rule : rules) {
            TextView row = new TextView(this);
            // Rows use the status check directly, not mMarked, so a permission that was only
            // marked by hand still shows its title.
            boolean on = PermissionHelper.checkPermissionStatus(this, rule.getType(), AccessibilityCommon.STATE_SUCCESS) == AccessibilityCommon.STATE_SUCCESS;
            // A rule that is on shows the controller's text for its type; a rule that is off shows
            // its title.
            row.setText(on ? mController.getPermissionText(true, mIsAuto, rule.getType()) : rule.getTitle());
            mRules.addView(row);
        }
    }

    private void onFixClicked() {
        // After success the same button closes the screen.
        if (mFinished) {
            finish();
            return;
        }
        if (!mIsAuto) {
            // In manual mode the run ends at once if every rule is on; otherwise the next
            // permission's page opens and is marked as open.
            if (!finishManualFixIfDone()) {
                mStepPageOpened = true;
                mManualFix.openNextPermission(false);
            }
            return;
        }
        // Auto mode needs the accessibility service; without it the user is guided to turn it on,
        // and the fix does not start.
        if (!AccessibilityUtil.isAccessibilitySettingsOn(this)) {
            mController.guideToOpenAccessibility(this);
            return;
        }
        mTitle.setText(mController.getFixProgressText());
        mSubTitle.setText(mController.getFixProgressSubText());
        mButton.setVisibility(View.GONE);
        // Created once and reused if the button is pressed again after a failure; it is released
        // in onDestroy.
        if (mSemiAutomaticGuide == null) {
            mSemiAutomaticGuide = new SemiAutomaticGuideController(getApplicationContext());
        }
        mController.startFix(mSemiAutomaticGuide);
    }

    /**
     * Reads through mListener.get, so hand-marked states count. A null list gives false and an
     * empty list gives true.
     */
    private boolean allFixed() {
        List<PermissionRuleBean> rules = mController.getRequestPermissionList();
        if (rules == null) {
            return false;
        }
        for (PermissionRuleBean rule : rules) {
            if (!mListener.get(rule.getType())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Once every rule is on, the manual run ends here (the poll stops) with the success state.
     */
    private boolean finishManualFixIfDone() {
        if (!allFixed()) {
            return false;
        }
        // Cleared first so onResume stops advancing; the manual controller is then torn down and
        // the end state shown.
        mStepPageOpened = false;
        mManualFix.onDestroy();
        onFixFinished();
        return true;
    }

    @Override
    public void onSinglePermissionFixStart(AccessibilityFixItem item, int type) {
        refreshRules();
    }

    @Override
    public void onSinglePermissionFixed(AccessibilityFixItem item, int type) {
        refreshRules();
    }

    @Override
    public void onFixFinished() {
        // Success needs every rule on. Otherwise the fail texts show and mFinished stays false, so
        // the button starts another fix instead of closing.
        mFinished = allFixed();
        mTitle.setText(mFinished ? mController.getSuccessTitle() : mController.getFailTitle());
        mSubTitle.setText(mFinished ? mController.getSuccessSubTitle() : mController.getFailSubTitle());
        mButton.setText(mFinished ? mController.getSuccessButtonText() : mController.getFailButtonText());
        mButton.setVisibility(View.VISIBLE);
        refreshRules();
    }

    @Override
    public void onFixTimeout() {
        // A timeout ends the same way as a finish; the state shown depends only on allFixed.
        onFixFinished();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mManualFix != null) {
            mManualFix.onDestroy();
        }
        if (mSemiAutomaticGuide != null) {
            mSemiAutomaticGuide.release();
        }
        // The result is STATE_SUCCESS only when every rule is on, and STATE_FAILED otherwise.
        if (mController != null) {
            mController.callBackMsg(allFixed() ? AccessibilityCommon.STATE_SUCCESS : AccessibilityCommon.STATE_FAILED);
        }
    }
}
