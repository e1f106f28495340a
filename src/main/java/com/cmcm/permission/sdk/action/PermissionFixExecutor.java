package com.cmcm.permission.sdk.action;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.cmcm.permission.sdk.common.AccessibilityCommon;
import com.cmcm.permission.sdk.communicator.IMessageHandler;
import com.cmcm.permission.sdk.communicator.UiMessageHandlerImp;
import com.cmcm.permission.sdk.modle.rulebean.ActionBean;
import com.cmcm.permission.sdk.modle.rulebean.PermissionRuleBean;
import com.cmcm.permission.sdk.modle.rulebean.action.CheckNode;
import com.cmcm.permission.sdk.modle.rulebean.action.IdentifyNode;
import com.cmcm.permission.sdk.modle.rulebean.action.LocateNode;
import com.cmcm.permission.sdk.modle.rulebean.action.ScrollNode;
import com.cmcm.permission.sdk.semiautomatic.guide.SemiAutomaticGuideController;
import com.cmcm.permission.sdk.util.LogUtils;
import com.cmcm.permission.sdk.util.PermissionHelper;
import com.cmcm.permission.sdk.util.preference.PreferencesUtils;

import java.util.List;

/**
 * Replays the rules' actions on their settings pages, one rule after the other, as accessibility
 * events come in: wait for the page, identify it, locate the node (scrolling if needed), check
 * its switch, click it or go back. Runs on the main thread.
 */
public class PermissionFixExecutor {
    private static final String TAG = "PermissionFixExecutor";
    static final long RULE_TIMEOUT_MS = 15000;
    static final long START_TIMEOUT_MS = 15000;
    private static final long POLL_MS = 1000;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IMessageHandler mUi;
    private AccessibilityService mService;

    private List<PermissionRuleBean> mRules;
    private boolean mRunning;
    private boolean mAllFixed;
    private boolean mEventSeen;
    private int mRuleIndex;

    private int mActionIndex;
    private boolean mActionsDone;
    private boolean mWindowSeen;
    private boolean mWaiting;
    private boolean mWaited;
    private int mScrolls;
    private boolean mClickFailed;

    private final Runnable mStartTimeout = new Runnable() {
        @Override
        public void run() {
            if (!mEventSeen) {
                LogUtils.e(TAG, "no accessibility event since the start");
                stop();
                dispatch(UiMessageHandlerImp.UI_MSG_FIX_TIMEOUT, 0);
            }
        }
    };

    private final Runnable mRuleTimeout = new Runnable() {
        @Override
        public void run() {
            LogUtils.e(TAG, "rule " + currentRule().getType() + " not fixed in time");
            mAllFixed = false;
            nextRule();
        }
    };

    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            if (mRunning && mActionsDone) {
                checkRuleDone();
            }
        }
    };

    public PermissionFixExecutor(Context context) {
        mContext = context.getApplicationContext();
    }

    public void start(List<PermissionRuleBean> rules, IMessageHandler ui) {
        stop();
        mRules = rules;
        mUi = ui;
        mRunning = true;
        mAllFixed = true;
        mEventSeen = false;
        mRuleIndex = -1;
        mHandler.postDelayed(mStartTimeout, START_TIMEOUT_MS);
        nextRule();
    }

    private void stop() {
        mRunning = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onAccessibilityEvent(AccessibilityService service, AccessibilityEvent event) {
        mService = service;
        if (!mRunning) {
            return;
        }
        mEventSeen = true;
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            mWindowSeen = true;
        }
        AccessibilityNodeInfo root = service.getRootInActiveWindow();
        step(root != null ? root : event.getSource());
    }

    private PermissionRuleBean currentRule() {
        return mRules.get(mRuleIndex);
    }

    private static PermissionFixMgr.OnPermissionFixedCallBack callback() {
        return PermissionFixMgr.sCallback.get();
    }

    private void dispatch(int what, int type) {
        if (mUi != null) {
            mUi.dispatchMessage(what, type);
        }
    }

    private void nextRule() {
        mHandler.removeCallbacks(mRuleTimeout);
        mHandler.removeCallbacks(mPoll);
        mRuleIndex++;
        if (mRules == null || mRuleIndex >= mRules.size()) {
            stop();
            if (callback() != null) {
                callback().onFixFinished(mAllFixed);
            }
            dispatch(UiMessageHandlerImp.UI_MSG_FIX_FINISHED, 0);
            return;
        }
        PermissionRuleBean rule = currentRule();
        mActionIndex = 0;
        mWindowSeen = false;
        mWaiting = false;
        mWaited = false;
        mScrolls = 0;
        mClickFailed = false;
        List<ActionBean> actions = rule.getActionBeanList();
        mActionsDone = actions == null || actions.isEmpty();
        if (callback() != null) {
            callback().onSinglePermissionFixStart(rule);
        }
        dispatch(UiMessageHandlerImp.UI_MSG_SINGLE_PERM_START, rule.getType());
        rule.jumpToPermissionPage(mContext);
        mHandler.postDelayed(mRuleTimeout, RULE_TIMEOUT_MS);
        if (mActionsDone) {
            SemiAutomaticGuideController.setPermissionType(rule.getType());
            actionExecute(PermissionFixMgr.ACTION_CODE_NO_ACTION);
            mHandler.postDelayed(mPoll, POLL_MS);
        }
    }

    private void actionExecute(int code) {
        if (callback() != null) {
            callback().onActionExecute(code);
        }
    }

    private void step(AccessibilityNodeInfo root) {
        if (!mRunning || mRuleIndex >= mRules.size()) {
            return;
        }
        if (mActionsDone) {
            checkRuleDone();
            return;
        }
        ActionBean action = currentRule().getActionBeanList().get(mActionIndex);
        if (action.isNeedWaitWindow() && !mWindowSeen) {
            return;
        }
        if (action.getNeedWaitTime() > 0 && !mWaited) {
            if (!mWaiting) {
                mWaiting = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWaiting = false;
                        mWaited = true;
                        step(mService == null ? null : mService.getRootInActiveWindow());
                    }
                }, action.getNeedWaitTime());
            }
            return;
        }
        if (root == null) {
            return;
        }
        IdentifyNode identify = action.getIdentifyNode();
        if (identify != null && identify.getFindTextList() != null && !identify.getFindTextList().isEmpty()
                && findByText(root, identify.getFindTextList()) == null) {
            if (identify.isAllowSkip()) {
                int rule = mRuleIndex;
                nextAction(action);
                if (rule == mRuleIndex) {
                    step(root);
                }
            }
            return;
        }
        AccessibilityNodeInfo located = locate(root, action.getLocateNode());
        if (located == null) {
            scroll(root, action);
            return;
        }
        CheckNode check = action.getCheckNode();
        AccessibilityNodeInfo target = check == null ? located : checkTarget(located, check);
        if (check != null && target != null && isCorrect(target, check)) {
            nextAction(action);
            return;
        }
        String behavior = action.getOperationNode() == null ? null : action.getOperationNode().getBehavior();
        if ("back".equals(behavior)) {
            if (mService != null) {
                mService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
            }
            nextAction(action);
        } else if ("click".equals(behavior)) {
            if (mClickFailed) {
                return;
            }
            AccessibilityNodeInfo clickable = clickableOf(target != null ? target : located);
            if (clickable.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                nextAction(action);
            } else {
                mClickFailed = true;
                Rect bounds = new Rect();
                clickable.getBoundsInScreen(bounds);
                SemiAutomaticGuideController.setPermissionType(currentRule().getType());
                SemiAutomaticGuideController.setShowRect(bounds);
                actionExecute(PermissionFixMgr.ACTION_CODE_CLICK_FAILED);
            }
        } else {
            nextAction(action);
        }
    }

    private void nextAction(ActionBean done) {
        mActionIndex++;
        mWindowSeen = false;
        mWaited = false;
        mScrolls = 0;
        if (mActionIndex >= currentRule().getActionBeanList().size()) {
            mActionsDone = true;
            checkRuleDone();
        }
    }

    /**
     * After the last action: a checkable rule, or one without actions, is fixed once its
     * permission reads on.
     */
    private void checkRuleDone() {
        PermissionRuleBean rule = currentRule();
        List<ActionBean> actions = rule.getActionBeanList();
        boolean byStatus = rule.getCheckable() || actions == null || actions.isEmpty();
        if (byStatus && PermissionHelper.checkPermissionStatus(mContext, rule.getType(), 3) != 3) {
            mHandler.removeCallbacks(mPoll);
            mHandler.postDelayed(mPoll, POLL_MS);
            return;
        }
        String key = prefKeyOf(rule.getType());
        if (key != null) {
            PreferencesUtils.getIns(mContext).putBoolean(key, true);
        }
        if (callback() != null) {
            callback().onSinglePermissionFixed(rule, mClickFailed, mClickFailed ? 2 : 1);
        }
        dispatch(UiMessageHandlerImp.UI_MSG_SINGLE_PERM_FIXED, rule.getType());
        boolean noBack = actions != null && !actions.isEmpty() && actions.get(actions.size() - 1).isNotNeedPerformBack();
        if (!noBack && mService != null) {
            mService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
        }
        nextRule();
    }

    /**
     * The stored flag that stands for an uncheckable permission type (3, 32, 100), else null.
     */
    public static String prefKeyOf(int type) {
        switch (type) {
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_AUTO_START:
                return "cm_permission_auto_start";
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_SCREEN_LOCK_OVERLAY:
                return "screen_lock_display";
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_START_BG_ACTIVITY:
                return "start_bg_activity";
            default:
                return null;
        }
    }

    private static boolean textMatches(AccessibilityNodeInfo node, List<String> texts) {
        CharSequence text = node.getText();
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (String find : texts) {
            if (!TextUtils.isEmpty(find) && text.toString().contains(find)) {
                return true;
            }
        }
        return false;
    }

    private static AccessibilityNodeInfo findByText(AccessibilityNodeInfo node, List<String> texts) {
        if (node == null) {
            return null;
        }
        if (textMatches(node, texts)) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findByText(node.getChild(i), texts);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static AccessibilityNodeInfo findById(AccessibilityNodeInfo node, String idName) {
        if (node == null) {
            return null;
        }
        String id = node.getViewIdResourceName();
        if (id != null && (id.equals(idName) || id.endsWith(":id/" + idName))) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findById(node.getChild(i), idName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The first node of className at or below node, skipping skip of them; a one-element array
     * carries the count down the walk.
     */
    private static AccessibilityNodeInfo findByClass(AccessibilityNodeInfo node, String className, int[] skip) {
        if (node == null) {
            return null;
        }
        if (node.getClassName() != null && className.equals(node.getClassName().toString()) && skip[0]-- == 0) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findByClass(node.getChild(i), className, skip);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static AccessibilityNodeInfo locate(AccessibilityNodeInfo root, LocateNode locate) {
        if (locate == null) {
            return root;
        }
        if (locate.getFindTextList() != null && !locate.getFindTextList().isEmpty()) {
            return findByText(root, locate.getFindTextList());
        }
        if (!TextUtils.isEmpty(locate.getIdName())) {
            return findById(root, locate.getIdName());
        }
        if (!TextUtils.isEmpty(locate.getClassName())) {
            return findByClass(root, locate.getClassName(), new int[]{locate.getIndex_()});
        }
        return root;
    }

    private void scroll(AccessibilityNodeInfo root, ActionBean action) {
        LocateNode locate = action.getLocateNode();
        if (locate == null || mScrolls >= locate.getScroll_times()) {
            return;
        }
        ScrollNode scrollNode = action.getScrollNode();
        AccessibilityNodeInfo scrollable = scrollNode != null && !TextUtils.isEmpty(scrollNode.getClassName())
                ? findByClass(root, scrollNode.getClassName(), new int[]{0}) : findScrollable(root);
        if (scrollable != null) {
            mScrolls++;
            scrollable.performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
        }
    }

    private static AccessibilityNodeInfo findScrollable(AccessibilityNodeInfo node) {
        if (node == null) {
            return null;
        }
        if (node.isScrollable()) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findScrollable(node.getChild(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static AccessibilityNodeInfo checkTarget(AccessibilityNodeInfo located, CheckNode check) {
        AccessibilityNodeInfo node = located;
        for (int i = 0; i < check.getParentDeep() && node != null; i++) {
            node = node.getParent();
        }
        if (node == null) {
            return null;
        }
        if (check.getChildIndex() >= 0) {
            return check.getChildIndex() < node.getChildCount() ? node.getChild(check.getChildIndex()) : null;
        }
        if (!TextUtils.isEmpty(check.getClassName())) {
            return findByClass(node, check.getClassName(), new int[]{0});
        }
        return node;
    }

    private static boolean isCorrect(AccessibilityNodeInfo node, CheckNode check) {
        if (!TextUtils.isEmpty(check.getCorrectText())) {
            return node.getText() != null && check.getCorrectText().equals(node.getText().toString());
        }
        return node.isChecked() == check.isCorrectStatus();
    }

    private static AccessibilityNodeInfo clickableOf(AccessibilityNodeInfo node) {
        for (AccessibilityNodeInfo n = node; n != null; n = n.getParent()) {
            if (n.isClickable()) {
                return n;
            }
        }
        return node;
    }
}
