/*
 * Walks the manual fix from the one-key screen. A ROM 902 rule file is written, manual mode is
 * forced, and OneKeyPermissionController opens OneKeyPermissionActivity. Then the screen's button
 * is pressed and the test checks which settings pages, guides and returning intents follow.
 * Permission state is faked through the ShadowSettings overlay flag and the AppOpsManager
 * write-settings mode. The tool notices changes by polling, so pollBringsScreenBack lets real time
 * pass and drains the main looper until the screen is started again. States the client reports go
 * into `results`; tearDown restores auto mode because forceManul is static.
 */
package com.cmcm.permission.sdk.onekeyfixpermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import com.cmcm.permission.R;
import com.cmcm.permission.sdk.accessibilityopen.FixToastTransparentActivity;
import com.cmcm.permission.sdk.client.AccessibilityClient;
import com.cmcm.permission.sdk.client.AccessibilitySetting;
import com.cmcm.permission.sdk.modle.rulebean.PermissionRuleBean;
import com.cmcm.permission.sdk.common.AccessibilityCommon;
import com.cmcm.permission.sdk.permissionguide.FloatingDataController;
import com.cmcm.permission.sdk.rom.RomInfoManager;
import com.cmcm.permission.sdk.rom.RomInfoParser;
import com.cmcm.permission.sdk.ui.OneKeyPermissionActivity;
import com.cmcm.permission.sdk.ui.OneKeyPermissionController;
import com.cmcm.permission.sdk.util.AccessibilityUtil;
import com.cmcm.permission.sdk.util.PermissionHelper;
import com.cmcm.permission.sdk.util.preference.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The manual step-by-step fix from the one-key screen, after the app start.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualFixTest {
    /**
     * Rule type 13; its intent action is the system overlay settings page, and 591 expects this
     * type back as fixtype.
     */
    private static final String OVERLAY = "{\"title\":\"overlay\",\"type\":13,\"intent\":{\"action\":\"android.settings.action.MANAGE_OVERLAY_PERMISSION\",\"data\":\"package:{pkg}\"}}";
    private static final String WRITE_SETTINGS = "{\"title\":\"write settings\",\"type\":31,\"intent\":{\"action\":\"android.settings.action.MANAGE_WRITE_SETTINGS\",\"data\":\"package:{pkg}\"}}";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * States passed to the client's result callback, in order.
     */
    private final List<Integer> results = new ArrayList<>();
    private ActivityController<OneKeyPermissionActivity> screen;

    @Before
    public void setUp() throws Exception {
        // Three steps in this order: overlay and write settings, both checkable, then an
        // uncheckable auto-start page.
        writeRules(OVERLAY, WRITE_SETTINGS, "{\"title\":\"auto start\",\"type\":3,\"checkable\":0,\"intent\":{\"action\":\"vendor.AUTO_START\"}}");
        // Both checkable permissions start off, so each step has a page to open.
        ShadowSettings.setCanDrawOverlays(false);
        writeSettings(AppOpsManager.MODE_ERRORED);
    }

    /** The rule file of ROM 902 with these rules, read afresh. */
    private void writeRules(String... rules) throws Exception {
        File file = new File(AccessibilityUtil.getSdkFilePath(), AccessibilitySetting.RULE_FILE);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"version\":1,\"roms\":[{\"rom_id\":902,\"rules\":[" + String.join(",", rules) + "]}]}")
                .getBytes(StandardCharsets.UTF_8));
        // Cleared so that the initSetting in openScreen parses this file.
        ReflectionHelpers.setStaticField(RomInfoParser.class, "mInstance", null);
        ReflectionHelpers.setStaticField(RomInfoManager.class, "mInstance", null);
    }

    @After
    public void tearDown() {
        OneKeyPermissionController.forceAuto();
    }

    private void writeSettings(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), mode);
    }

    /** The manual screen as the controller opens it, its button pressed. */
    private void openScreen() throws Exception {
        // Forcing manual mode makes startOpenPermission open the manual screen; the client built
        // from the freshly read rules is the handler it uses.
        OneKeyPermissionController.forceManul();
        OneKeyPermissionController controller = OneKeyPermissionController.createInstance(app);
        AccessibilitySetting setting = new AccessibilitySetting();
        setting.initSetting(0);
        AccessibilityClient client = new AccessibilityClient(setting);
        client.setResultCallback(results::add);
        controller.registerUIActionHandler(client);
        controller.startOpenPermission(app, 0, 1);
        // Building the activity from the intent the controller started gives it the extras the
        // controller set.
        screen = Robolectric.buildActivity(OneKeyPermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        screen.get().findViewById(R.id.onekey_button).performClick();
    }

    /**
     * Drains the started-activity queue until an intent matches by action or by component class
     * name; skipped intents are lost, so calls must follow the order in which starts happen.
     * Returns null when the queue runs out.
     */
    private Intent nextStarted(String action) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction()) || (intent.getComponent() != null && action.equals(intent.getComponent().getClassName()))) {
                return intent;
            }
        }
        return null;
    }

    /** Waits for the tool's 1 s poll to see the permission on and bring the screen back. */
    private void pollBringsScreenBack(int fixType) throws Exception {
        Intent back = null;
        // Up to 60 rounds of 100 ms, about 6 s of real time, covers several 1 s polls.
        for (int i = 0; i < 60 && back == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            back = nextStarted(OneKeyPermissionActivity.class.getName());
        }
        assertNotNull(back);
        // The returning intent's fixtype is the type of the step just turned on; delivering it
        // with newIntent lets the screen move to the next step.
        assertEquals(fixType, back.getIntExtra("fixtype", 0));
        screen.newIntent(back);
    }

    @Test
    public void stepsOpenEachPageWithAGuideAndAskAboutTheUncheckableOne() throws Exception {
        openScreen();
        assertNotNull(nextStarted(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        // The guide follows the page after a delay, so the looper is advanced 500 ms before
        // looking for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent guide = nextStarted(FixToastTransparentActivity.class.getName());
        // The guide activity gets float_type 0, and FloatingDataController holds data under that
        // index.
        assertEquals(0, guide.getIntExtra("float_type", -1));
        assertNotNull(FloatingDataController.getInstance().getData(0));

        ShadowSettings.setCanDrawOverlays(true);
        pollBringsScreenBack(13);
        assertNotNull(nextStarted(Settings.ACTION_MANAGE_WRITE_SETTINGS));

        writeSettings(AppOpsManager.MODE_ALLOWED);
        pollBringsScreenBack(31);
        assertNotNull(nextStarted("vendor.AUTO_START"));

        // Pausing and resuming stands for the user coming back from the vendor page, which has no
        // state to poll.
        screen.pause().resume();
        Intent question = nextStarted(OneKeyPermissionActivity.class.getName());
        // Coming back from the uncheckable step brings a question with fixtype 1000; its dialog
        // names the rule title, and the positive button stores the auto-start flag.
        assertEquals(1000, question.getIntExtra("fixtype", 0));
        screen.newIntent(question);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("auto start"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferencesUtils.getIns(app).getBoolean("cm_permission_auto_start", false));
        screen.destroy();
    }

    @Test
    public void overlayStepOpensItsPageEvenWithShortcutsAllowed() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        // Cleared so PermissionHelper reads the new manufacturer.
        ReflectionHelpers.setStaticField(PermissionHelper.class, "sInstance", null);
        shadowOf(app).grantPermissions("com.android.launcher.permission.INSTALL_SHORTCUT");
        // The shortcut permission is granted, yet the overlay page must still open first.
        assertTrue(PermissionHelper.checkShortCutPermission());
        openScreen();
        assertNotNull(nextStarted(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        screen.destroy();
    }

    @Test
    public void runEndsOnceSoTheUncheckableStepIsAskedAboutOnce() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        ReflectionHelpers.setStaticField(PermissionHelper.class, "sInstance", null);
        // The uncheckable step sits between the two checkable ones.
        writeRules(OVERLAY, "{\"title\":\"bg start\",\"type\":100,\"checkable\":0,\"intent\":{\"action\":\"vendor.BG_START\"}}", WRITE_SETTINGS);
        openScreen();
        ShadowSettings.setCanDrawOverlays(true);
        pollBringsScreenBack(13);
        assertNotNull(nextStarted("vendor.BG_START"));
        screen.pause().resume();
        assertNotNull(nextStarted(Settings.ACTION_MANAGE_WRITE_SETTINGS));
        writeSettings(AppOpsManager.MODE_ALLOWED);
        pollBringsScreenBack(31);

        // The end of the run asks about "bg start"; the poll is over, so nothing comes back later.
        Intent question = nextStarted(OneKeyPermissionActivity.class.getName());
        assertEquals(1000, question.getIntExtra("fixtype", 0));
        screen.newIntent(question);
        // 3.5 s is more than three 1 s polls, enough for a leftover poll to start the screen
        // again.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted(OneKeyPermissionActivity.class.getName()));
        // A single dialog in total means the question was asked once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        screen.destroy();
    }

    @Test
    public void stepsTurnedOnMeanwhileEndTheRunOnTheSuccessStateWhoseButtonCloses() throws Exception {
        writeRules(OVERLAY, WRITE_SETTINGS);
        openScreen();
        assertNotNull(nextStarted(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        ShadowSettings.setCanDrawOverlays(true);
        // Both permissions turn on while the first page is still open.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // Should the screen look for a step to open for ever, write settings goes off after 10 s:
        // the search ends and the test fails instead of hanging.
        Thread unhang = new Thread(() -> {
            try {
                Thread.sleep(10000);
                writeSettings(AppOpsManager.MODE_ERRORED);
            } catch (InterruptedException ignored) {
            }
        });
        unhang.start();
        pollBringsScreenBack(13);
        // Stops the thread so it does not switch write settings off after the test.
        unhang.interrupt();

        OneKeyPermissionActivity activity = screen.get();
        TextView title = activity.findViewById(R.id.onekey_title);
        // With every step on, the screen shows the success title, and its button finishes the
        // activity.
        assertEquals(OneKeyPermissionController.createInstance(app).getSuccessTitle(), title.getText().toString());
        activity.findViewById(R.id.onekey_button).performClick();
        assertTrue(activity.isFinishing());
        screen.destroy();
        // The first state the client reported is success.
        assertEquals(AccessibilityCommon.STATE_SUCCESS, (int) results.get(0));
    }

    @Test
    public void theNextStepWhenEveryStepIsOnOpensNothingAndReturns() throws Exception {
        final int[] asked = {0};
        // Every step reads as on, so openNextPermission has nothing left to open.
        PermissionStateUpdateListener allOn = new PermissionStateUpdateListener() {
            @Override
            public void put(int type, boolean on) {
            }

            @Override
            public boolean get(int type) {
                // Gives in after many questions, so a loop that never ends shows as a failure.
                return ++asked[0] < 1000;
            }

            @Override
            public boolean manuallyFixFinish() {
                return true;
            }
        };
        List<PermissionRuleBean> rules = new ArrayList<>();
        rules.add(PermissionRuleBean.fromJson(new JSONObject(OVERLAY)));
        rules.add(PermissionRuleBean.fromJson(new JSONObject(WRITE_SETTINGS)));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new NewFixProcessController(activity, rules, 0, allOn).openNextPermission(false);
        // Fewer than 1000 questions shows the search ended by itself, and nothing was started.
        assertTrue(String.valueOf(asked[0]), asked[0] < 1000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
