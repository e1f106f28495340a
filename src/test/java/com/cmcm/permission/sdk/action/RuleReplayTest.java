/*
 * Replays permission rules through PermissionFixExecutor against a fake accessibility window, and
 * checks how the rule file is filtered into the requested rule list. setUp points the shared
 * context at the test application and installs a PermissionFixMgr callback. It also builds a ui
 * handler, started once the service exists; both append tags to `heard`, and a fresh executor is
 * made. Each replay test builds a node tree with page(), starts the executor with rules parsed
 * from inline JSON, then feeds events through event(). Assertions compare the order of tags in
 * `heard`, the actions performed on nodes and the global actions the service performed. The
 * rule-file tests write the file to the SDK path and clear two parser singletons so the next read
 * sees it.
 */
package com.cmcm.permission.sdk.action;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.cmcm.CMPermissionAccessibilityService;
import com.cmcm.permission.sdk.client.AccessibilityClient;
import com.cmcm.permission.sdk.client.AccessibilitySetting;
import com.cmcm.permission.sdk.common.ApplicationContextInstance;
import com.cmcm.permission.sdk.communicator.IMessageHandler;
import com.cmcm.permission.sdk.communicator.UiMessageHandlerImp;
import com.cmcm.permission.sdk.modle.rulebean.PermissionRuleBean;
import com.cmcm.permission.sdk.rom.RomInfoManager;
import com.cmcm.permission.sdk.rom.RomInfoParser;
import com.cmcm.permission.sdk.ui.OneKeyPermissionController;
import com.cmcm.permission.sdk.util.AccessibilityUtil;
import com.cmcm.permission.sdk.util.preference.PreferencesUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rule file and the replay of its actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RuleReplayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ordered log that the tests compare as a string, so the tag formats built below must not
     * change: "start3" is a fix start for rule type 3, "ui3:3" is a ui message with state 3 and
     * errCode 3, "fixed3/guide/2" is type 3 fixed with the guide shown and from 2, and "code20" is
     * action code 20.
     */
    private final List<String> heard = new ArrayList<>();
    private CMPermissionAccessibilityService service;
    private PermissionFixExecutor executor;

    /**
     * Only the (state, errCode) overload records anything, so `heard` holds just those pairs from
     * the ui side and ignores messages carrying data or a Bundle.
     */
    private final IMessageHandler ui = new IMessageHandler() {
        @Override
        public void dispatchMessage(int state, int errCode) {
            heard.add("ui" + state + ":" + errCode);
        }

        @Override
        public void dispatchMessage(int state, Object data) {
        }

        @Override
        public void dispatchMessage(int state, int errCode, Object data) {
        }

        @Override
        public void dispatchMessage(int state, Bundle bundle) {
        }
    };

    @Before
    public void setUp() {
        ApplicationContextInstance.getInstance().initContext(app);
        // The callback is a static holder, so it is set again in every test so that tags land in
        // this instance's list.
        PermissionFixMgr.sCallback.set(new PermissionFixMgr.OnPermissionFixedCallBack() {
            @Override
            public void onSinglePermissionFixStart(PermissionRuleBean rule) {
                heard.add("start" + rule.getType());
            }

            @Override
            public void onSinglePermissionFixed(PermissionRuleBean rule, boolean isGuideShow, int from) {
                heard.add("fixed" + rule.getType() + (isGuideShow ? "/guide/" : "/") + from);
            }

            @Override
            public void onFixFinished(boolean allFixed) {
                heard.add("finished " + allFixed);
            }

            @Override
            public void onActionExecute(int code) {
                heard.add("code" + code);
            }
        });
        // setupService runs the service's creation; page() later sets its active window root, and
        // every event() passes this same instance to the executor.
        service = Robolectric.setupService(CMPermissionAccessibilityService.class);
        executor = new PermissionFixExecutor(app);
    }

    private static PermissionRuleBean rule(String json) throws Exception {
        return PermissionRuleBean.fromJson(new JSONObject(json));
    }

    /** An uncheckable rule of type 3 with one action. */
    private static PermissionRuleBean autoStart(String action) throws Exception {
        // The action text is spliced into the JSON array as is, so a caller may pass several
        // comma-separated action objects, as missingIdentifyTextIsSkippedOnlyWhenAllowed does.
        return rule("{\"title\":\"auto\",\"type\":3,\"checkable\":0,\"intent\":{\"action\":\"vendor.AUTO_START\"},\"action\":[" + action + "]}");
    }

    private static AccessibilityNodeInfo node(String className, String text) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(className);
        node.setText(text);
        return node;
    }

    /** root > [title "Auto start", list > [row > [label "This app", switch]]], the switch as given. */
    private AccessibilityNodeInfo page(AccessibilityNodeInfo toggle) {
        // Child order matters: root child 0 is the title and child 1 the scrollable list, which
        // nodeOffScreenIsScrolledForUpToScrollTimes reads back with root.getChild(1).
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", null);
        shadowOf(root).addChild(node("android.widget.TextView", "Auto start"));
        AccessibilityNodeInfo list = node("android.widget.ListView", null);
        list.setScrollable(true);
        shadowOf(root).addChild(list);
        AccessibilityNodeInfo row = node("android.widget.LinearLayout", null);
        row.setClickable(true);
        shadowOf(list).addChild(row);
        AccessibilityNodeInfo label = node("android.widget.TextView", "This app");
        // The full id "com.vendor:id/app_label" lets a rule with idName "app_label" locate the
        // label.
        label.setViewIdResourceName("com.vendor:id/app_label");
        shadowOf(row).addChild(label);
        shadowOf(row).addChild(toggle);
        // Makes this tree the one the executor sees through the service passed with each event.
        shadowOf(service).setRootInActiveWindow(root);
        return root;
    }

    private AccessibilityNodeInfo toggle(boolean checked) {
        AccessibilityNodeInfo toggle = node("android.widget.Switch", null);
        toggle.setCheckable(true);
        toggle.setClickable(true);
        // The checked state is what check_node compares with correct_status 1: unchecked leads to
        // a click, checked to none.
        toggle.setChecked(checked);
        return toggle;
    }

    private void event(int type) {
        executor.onAccessibilityEvent(service, AccessibilityEvent.obtain(type));
        // Draining the main looper runs the callbacks and next steps the executor posted, so
        // assertions see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * In page() the label and the switch share the row, one level above the label; behavior click
     * is what gets performed on the switch when its state differs from correct_status.
     */
    private static final String CLICK_SWITCH = "\"check_node\":{\"class_name\":\"android.widget.Switch\",\"parent_deep\":1,\"correct_status\":1},"
            + "\"operation_node\":{\"behavior\":\"click\"}";

    @Test
    public void switchLocatedByTextIsClickedAndTheFlagStored() throws Exception {
        AccessibilityNodeInfo toggle = toggle(false);
        page(toggle);
        executor.start(Collections.singletonList(autoStart("{\"need_wait_window\":1,\"identify_node\":{\"find_texts\":[\"Auto start\"]},"
                + "\"locate_node\":{\"find_texts\":[\"This app\"]}," + CLICK_SWITCH + "}")), ui);
        assertEquals("vendor.AUTO_START", shadowOf(app).getNextStartedActivity().getAction());
        // With need_wait_window 1 a content change alone must not act; only the window state
        // change below lets the action run.
        event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        assertTrue(shadowOf(toggle).getPerformedActions().isEmpty());
        event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);

        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(toggle).getPerformedActions());
        // Expected order: fix start, ui state 3, fixed from 1 without a guide, ui state 2, the run
        // finished with all fixed, then ui state 4.
        assertEquals("[start3, ui3:3, fixed3/1, ui2:3, finished true, ui4:0]", heard.toString());
        assertTrue(PreferencesUtils.getIns(app).getBoolean("cm_permission_auto_start", false));
        // Exactly one global action is expected from the service after the run.
        assertEquals(1, shadowOf(service).getGlobalActionsPerformed().size());
    }

    @Test
    public void switchAlreadyOnIsNotClicked() throws Exception {
        AccessibilityNodeInfo toggle = toggle(true);
        page(toggle);
        // idName is matched against the part after "id/", with no package prefix.
        executor.start(Collections.singletonList(autoStart("{\"locate_node\":{\"idName\":\"app_label\"}," + CLICK_SWITCH + "}")), ui);
        event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        assertTrue(shadowOf(toggle).getPerformedActions().isEmpty());
        assertTrue(heard.contains("fixed3/1"));
    }

    @Test
    public void failedClickAsksTheUserAndTheirTapCounts() throws Exception {
        AccessibilityNodeInfo toggle = toggle(false);
        page(toggle);
        // Returning false makes every performAction on the switch fail, which pushes the executor
        // to report code 20.
        shadowOf(toggle).setOnPerformActionListener((action, args) -> false);
        executor.start(Collections.singletonList(autoStart("{\"locate_node\":{\"className\":\"android.widget.TextView\",\"index_\":1},"
                + CLICK_SWITCH + "}")), ui);
        event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        assertTrue(heard.contains("code20"));
        // Checking the switch by hand, then sending a content change, stands for the user's own
        // tap; it is reported as fixed with the guide shown and from 2 rather than 1.
        toggle.setChecked(true);
        event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        assertTrue(heard.toString(), heard.contains("fixed3/guide/2"));
    }

    @Test
    public void missingIdentifyTextIsSkippedOnlyWhenAllowed() throws Exception {
        page(toggle(false));
        // The first action may be skipped because "Elsewhere" is missing and allow_skip is 1; the
        // second has no allow_skip, so it must not run its back, and the rule never reaches fixed.
        executor.start(Collections.singletonList(autoStart("{\"identify_node\":{\"find_texts\":[\"Elsewhere\"],\"allow_skip\":1},"
                + "\"operation_node\":{\"behavior\":\"back\"}},{\"identify_node\":{\"find_texts\":[\"Elsewhere\"]},"
                + "\"operation_node\":{\"behavior\":\"back\"}}")), ui);
        event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        assertFalse(heard.toString(), heard.contains("fixed3/1"));
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
    }

    @Test
    public void nodeOffScreenIsScrolledForUpToScrollTimes() throws Exception {
        AccessibilityNodeInfo root = page(toggle(false));
        AccessibilityNodeInfo list = root.getChild(1);
        // "Further app" is never in the tree, so each attempt to locate it scrolls the ListView
        // named by scroll_node.
        executor.start(Collections.singletonList(autoStart("{\"locate_node\":{\"find_texts\":[\"Further app\"],\"scroll_times\":2},"
                + "\"scroll_node\":{\"class_name\":\"android.widget.ListView\"}," + CLICK_SWITCH + "}")), ui);
        // Four scroll events are more than scroll_times 2, so the cap, not the number of events,
        // limits the list to two scrolls.
        for (int i = 0; i < 4; i++) {
            event(AccessibilityEvent.TYPE_VIEW_SCROLLED);
        }
        assertEquals(2, shadowOf(list).getPerformedActions().size());
        assertEquals(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, (int) shadowOf(list).getPerformedActions().get(0));
    }

    @Test
    public void ruleWithoutActionsWaitsForItsStatusThenTimesOut() throws Exception {
        // Type 2 with an empty action list reports code 114 at once and only ends when
        // RULE_TIMEOUT_MS passes; the window event in between must not finish it.
        executor.start(Collections.singletonList(rule("{\"title\":\"listener\",\"type\":2,\"intent\":{\"action\":\"x\"},\"action\":[]}")), ui);
        assertTrue(heard.contains("code114"));
        event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PermissionFixExecutor.RULE_TIMEOUT_MS));
        // The timeout ends the run with "finished false" followed by ui state 4.
        assertEquals("[start2, ui3:2, code114, finished false, ui4:0]", heard.toString());
    }

    @Test
    public void noEventAfterTheStartTimesOut() throws Exception {
        page(toggle(false));
        executor.start(Collections.singletonList(autoStart("{\"locate_node\":{\"find_texts\":[\"This app\"]}," + CLICK_SWITCH + "}")), ui);
        // With no accessibility event after start, waiting START_TIMEOUT_MS must leave
        // UI_MSG_FIX_TIMEOUT with errCode 0 as the last message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PermissionFixExecutor.START_TIMEOUT_MS));
        assertEquals("ui" + UiMessageHandlerImp.UI_MSG_FIX_TIMEOUT + ":0", heard.get(heard.size() - 1));
    }

    @Test
    public void pageThatCannotOpenGivesFalse() throws Exception {
        // checkActivities(true) makes starting an unresolvable intent fail, as "vendor.AUTO_START"
        // is here, so jumpToPermissionPage must return false.
        shadowOf(app).checkActivities(true);
        assertFalse(autoStart("{}").jumpToPermissionPage(app));
    }

    private void ruleFile(String json) throws Exception {
        File file = new File(AccessibilityUtil.getSdkFilePath(), AccessibilitySetting.RULE_FILE);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // Clearing both singletons makes the next initSetting parse the new file and detect the
        // ROM again.
        ReflectionHelpers.setStaticField(RomInfoParser.class, "mInstance", null);
        ReflectionHelpers.setStaticField(RomInfoManager.class, "mInstance", null);
    }

    private static List<Integer> types(AccessibilitySetting setting) {
        List<Integer> types = new ArrayList<>();
        // Keeps the order of mRequestPermissionRuleList, so the assertions also check sorting.
        for (PermissionRuleBean rule : setting.mRequestPermissionRuleList) {
            types.add(rule.getType());
        }
        return types;
    }

    @Test
    public void rulesOfTheMatchedRomForTheSceneByPriority() throws Exception {
        // ROM 2 holds three rules with priorities and scenes (one with a field the parser must
        // ignore); ROM 902 holds a single type 10 rule.
        ruleFile("{\"version\":1,\"roms\":[{\"rom_id\":2,\"rules\":[{\"type\":1,\"priority\":2,\"action\":[]},"
                + "{\"type\":3,\"priority\":1,\"scenes\":[5],\"unknown\":true},{\"type\":4,\"priority\":3,\"scenes\":[6]}]},"
                + "{\"rom_id\":902,\"rules\":[{\"type\":10}]}]}");
        AccessibilitySetting setting = new AccessibilitySetting();
        setting.initSetting(5);
        // On the default test device ROM 902 matches, so scene 5 yields only type 10.
        assertEquals("[10]", types(setting).toString());
        // A rule with no "action" key gives a null action list, not an empty one.
        assertNull(setting.mRequestPermissionRuleList.get(0).getActionBeanList());

        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V8");
        // The same content is rewritten only so that ruleFile clears the singletons and the Xiaomi
        // and MIUI V8 settings are detected.
        ruleFile(new String(Files.readAllBytes(new File(AccessibilityUtil.getSdkFilePath(), AccessibilitySetting.RULE_FILE).toPath()),
                StandardCharsets.UTF_8));
        setting.initSetting(5);
        // Scene 5 keeps type 1 (no scenes) and type 3 (scenes [5]) and drops type 4 (scenes [6]);
        // priority 1 sorts before 2, giving [3, 1].
        assertEquals("[3, 1]", types(setting).toString());
    }

    @Test
    public void manualScreenWhenForcedWithoutClientOrWithAManualRule() throws Exception {
        ruleFile("{\"version\":1,\"roms\":[{\"rom_id\":902,\"rules\":[{\"type\":13,\"action\":[]},{\"type\":31}]}]}");
        OneKeyPermissionController controller = OneKeyPermissionController.createInstance(app);
        controller.startOpenPermission(app, 0, 1);
        // With no client registered the controller opens the manual screen, guide_type 1.
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("guide_type", 0));

        AccessibilitySetting setting = new AccessibilitySetting();
        setting.initSetting(0);
        controller.registerUIActionHandler(new AccessibilityClient(setting));
        controller.startOpenPermission(app, 1, 1);
        Intent manual = shadowOf(app).getNextStartedActivity();
        // The rule set holds type 31, which has no action list, so the manual screen opens again,
        // now with onekey_need_scan 1.
        assertEquals(1, manual.getIntExtra("guide_type", 0));
        assertEquals(1, manual.getIntExtra("onekey_need_scan", 0));

        setting.mRequestPermissionRuleList.remove(1);
        controller.startOpenPermission(app, 0, 1);
        // Removing type 31 leaves only type 13 with its action list, so guide_type 2 is used.
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("guide_type", 0));
        OneKeyPermissionController.forceManul();
        controller.startOpenPermission(app, 0, 1);
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("guide_type", 0));
        // The forced mode is static, so auto is restored for the other tests.
        OneKeyPermissionController.forceAuto();
    }
}
