/*
 * Drives PermissionFixExecutor over faked accessibility trees and checks the guidance shown by
 * SemiAutomaticGuideController, which is installed as PermissionFixMgr's callback. That guidance
 * is an overlay window marking the switch when overlays are allowed, a toast otherwise, a tips
 * overlay for a rule with no actions, and nothing for other codes. Setup marks write-settings as
 * errored in the shadow AppOpsManager and then builds the controller, the service and the
 * executor. Overlay windows are read back from the shadow window manager, and the main looper is
 * idled after each event so that posted UI work runs.
 */
package com.cmcm.permission.sdk.semiautomatic.guide;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.cmcm.CMPermissionAccessibilityService;
import com.cmcm.permission.R;
import com.cmcm.permission.sdk.action.PermissionFixExecutor;
import com.cmcm.permission.sdk.action.PermissionFixMgr;
import com.cmcm.permission.sdk.client.AccessibilitySetting;
import com.cmcm.permission.sdk.common.ApplicationContextInstance;
import com.cmcm.permission.sdk.modle.rulebean.PermissionRuleBean;
import com.cmcm.permission.sdk.ui.OneKeyPermissionController;
import com.cmcm.permission.sdk.client.AccessibilityClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hints the auto-fix shows through SemiAutomaticGuideController when the user has to act.
 */
@RunWith(RobolectricTestRunner.class)
public class SemiAutomaticGuideTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SemiAutomaticGuideController guides;
    private CMPermissionAccessibilityService service;
    private PermissionFixExecutor executor;

    @Before
    public void setUp() {
        ApplicationContextInstance.getInstance().initContext(app);
        // Write-settings starts refused so the fix has work to do. The first test allows it later
        // to bring the fix to an end.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        guides = new SemiAutomaticGuideController(app);
        // The callback holder is set to this controller so the executor's action codes reach it.
        PermissionFixMgr.sCallback.set(guides);
        service = Robolectric.setupService(CMPermissionAccessibilityService.class);
        executor = new PermissionFixExecutor(app);
    }

    private List<View> overlayViews() {
        // The window manager shadow keeps every view added to it, so overlay windows can be listed
        // here.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** A write-settings page whose switch does not take the engine's click; returns the switch. */
    private AccessibilityNodeInfo runWithStubbornSwitch() throws Exception {
        // The rule finds the label by its text and looks for a Switch one parent up, so both nodes
        // are placed under the same root.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo label = AccessibilityNodeInfo.obtain();
        label.setText("Allow modifying system settings");
        shadowOf(root).addChild(label);
        AccessibilityNodeInfo toggle = AccessibilityNodeInfo.obtain();
        toggle.setClassName("android.widget.Switch");
        toggle.setClickable(true);
        // The first test checks the overlay layout against these bounds.
        toggle.setBoundsInScreen(new Rect(0, 300, 100, 400));
        // The listener answers false to every action, so the engine's click never takes and the
        // switch stays unchecked.
        shadowOf(toggle).setOnPerformActionListener((action, args) -> false);
        shadowOf(root).addChild(toggle);
        shadowOf(service).setRootInActiveWindow(root);
        // A single rule of type 31 with one action: find the label, check the nearby Switch for
        // correct_status 1, and click it.
        executor.start(Collections.singletonList(PermissionRuleBean.fromJson(new JSONObject(
                "{\"type\":31,\"intent\":{\"action\":\"x\"},\"action\":[{\"locate_node\":{\"find_texts\":[\"Allow modifying\"]},"
                        + "\"check_node\":{\"class_name\":\"android.widget.Switch\",\"parent_deep\":1,\"correct_status\":1},"
                        + "\"operation_node\":{\"behavior\":\"click\"}}]}"))), null);
        // A window-state event makes the executor inspect the current root and try the action.
        executor.onAccessibilityEvent(service, AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        // Posted UI work, such as showing the guide, runs only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return toggle;
    }

    @Test
    public void failedClickHighlightsTheSwitchInAnOverlayThenHidesItWhenFixed() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        AccessibilityNodeInfo toggle = runWithStubbornSwitch();
        // Exactly one overlay window is added, and it holds the guide layout.
        assertEquals(1, overlayViews().size());
        View band = overlayViews().get(0).findViewById(R.id.guide_bottom_re);
        // For the switch bounds 300 to 400, the band's top margin comes out as 100.
        assertEquals(100, ((android.widget.RelativeLayout.LayoutParams) band.getLayoutParams()).topMargin);

        // Granting write-settings, checking the switch and then sending a content change lets the
        // executor see the fix done. After that, the guide must have removed its overlay.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        toggle.setChecked(true);
        executor.onAccessibilityEvent(service, AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overlayViews().isEmpty());
    }

    @Test
    public void withoutOverlayTheHintIsAToast() throws Exception {
        // Without the overlay permission, the hint appears as a toast and no window is added.
        ShadowSettings.setCanDrawOverlays(false);
        runWithStubbornSwitch();
        assertTrue(overlayViews().isEmpty());
        assertTrue(ShadowToast.getLatestToast() != null);
    }

    @Test
    public void ruleWithoutActionsShowsTheNoActionGuide() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        AccessibilitySetting setting = new AccessibilitySetting();
        setting.initSetting(0);
        // The rule is placed at index 0 of the registered client's setting as well as being passed
        // to the executor.
        OneKeyPermissionController.createInstance(app).registerUIActionHandler(new AccessibilityClient(setting));
        PermissionRuleBean rule = PermissionRuleBean.fromJson(new JSONObject(
                "{\"type\":31,\"guide_text\":[\"打开<b>允许通知</b>\"],\"intent\":{\"action\":\"x\"},\"action\":[]}"));
        setting.mRequestPermissionRuleList.add(0, rule);
        executor.start(Collections.singletonList(rule), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, overlayViews().size());
        // The tip renders as PermissionGuideController renders guide text: bold, no tags.
        TextView tip = (TextView) ((ViewGroup) overlayViews().get(0).findViewById(R.id.guide_tips)).getChildAt(0);
        assertEquals("打开允许通知", tip.getText().toString());
        // The span check shows that the b tag became a bold StyleSpan and was not simply dropped.
        StyleSpan[] bold = ((Spanned) tip.getText()).getSpans(0, tip.getText().length(), StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
    }

    @Test
    public void otherCodesTypeZeroOrAPermissionAlreadyOnShowNothing() {
        ShadowSettings.setCanDrawOverlays(true);
        // setShowRect and setPermissionType are static, so each setting holds for the next
        // onActionExecute call. The three cases are code 7 with type 31, code 20 with type 0, and
        // code 20 with type 13 while overlays are allowed.
        SemiAutomaticGuideController.setShowRect(new Rect(0, 0, 10, 10));
        SemiAutomaticGuideController.setPermissionType(31);
        guides.onActionExecute(7);
        SemiAutomaticGuideController.setPermissionType(0);
        guides.onActionExecute(20);
        SemiAutomaticGuideController.setPermissionType(13);
        guides.onActionExecute(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overlayViews().isEmpty());
        // Not even a toast appears, so these cases stay silent rather than falling back.
        assertNull(ShadowToast.getLatestToast());
    }
}
