/*
 * Tests PermissionGuideController and FixPermissionTool under Robolectric. It covers the guide
 * style chosen for a rule from ROM markers, the tips a guide shows, and what each style opens. It
 * also checks how the tool orders the settings page and the guide. style() blanks the EMUI and
 * MIUI properties before setting one, so each call sees a single ROM marker. Build fields and
 * system properties are set through Robolectric shadows and reflection, and Build.DISPLAY is reset
 * by hand after use.
 */
package com.cmcm.permission.sdk.controller;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Process;

import com.cmcm.permission.sdk.accessibilityopen.FixToastTransparentActivity;
import com.cmcm.permission.sdk.common.ApplicationContextInstance;
import com.cmcm.permission.sdk.modle.rulebean.PermissionRuleBean;
import com.cmcm.permission.sdk.onekeyfixpermissions.FixPermissionTool;
import com.cmcm.permission.sdk.ui.KPermissionGuideActivity;
import com.cmcm.permission.sdk.ui.MIUIGuideActivity;
import com.cmcm.permission.sdk.ui.OneKeyPermissionActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The guide shown over a settings page during the manual fix: its style per ROM, its tips, where
 * it goes, and the order of page and guide.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh controller per test, since JUnit makes a new instance for each test method.
     */
    private final PermissionGuideController controller = new PermissionGuideController();

    @Before
    public void setUp() {
        ApplicationContextInstance.getInstance().initContext(app);
    }

    private static PermissionRuleBean rule(String json) throws Exception {
        return PermissionRuleBean.fromJson(new JSONObject(json));
    }

    private int style(String key, String value) throws Exception {
        // Both ROM properties are blanked first so a value left by an earlier call cannot decide
        // the style; the rule is always type 1.
        ShadowSystemProperties.override("ro.build.version.emui", "");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "");
        ShadowSystemProperties.override(key, value);
        return controller.choseGuideViewStyle(rule("{\"type\":1}"));
    }

    @Test
    public void floatWindowStylePerRom() throws Exception {
        assertEquals(PermissionGuideController.GUIDE_STYLE_WINDOW_EMUI_E2, style("ro.build.version.emui", "EmotionUI_2.3"));
        assertEquals(PermissionGuideController.GUIDE_STYLE_WINDOW_EMUI_E3, style("ro.build.version.emui", "EmotionUI_3.1"));
        assertEquals(PermissionGuideController.GUIDE_STYLE_WINDOW_EMUI_E4, style("ro.build.version.emui", "EmotionUI_4.0"));
        assertEquals(PermissionGuideController.GUIDE_STYLE_WINDOW_MIUI_V5, style("ro.miui.ui.version.name", "V5"));
        assertEquals(PermissionGuideController.GUIDE_STYLE_WINDOW_MIUI_V6, style("ro.miui.ui.version.name", "V6"));
        // A MIUI version above V6, here V8, still gets the V6 style.
        assertEquals(PermissionGuideController.GUIDE_STYLE_WINDOW_MIUI_V6, style("ro.miui.ui.version.name", "V8"));
        // With no ROM marker set the generic float window style is chosen.
        assertEquals(PermissionGuideController.GUIDE_STYLE_FLOAT_WINDOW, style("ro.miui.ui.version.name", ""));
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "Flyme OS 4.5.0.3A");
        assertEquals(PermissionGuideController.GUIDE_STYLE_WINDOW_MEIZU, style("ro.miui.ui.version.name", ""));
        // Build.DISPLAY is reset so the Flyme marker does not affect the OPPO check that follows.
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "");
        ShadowBuild.setBrand("OPPO");
        assertEquals(PermissionGuideController.GUIDE_STYLE_WINDOW_OPPO_V3, style("ro.build.version.opporom", "V3.0.0"));
        // A guide_animation_type in the rule is returned as is, here 7, even on a ROM that has its
        // own style.
        assertEquals(7, controller.choseGuideViewStyle(rule("{\"type\":1,\"guide_animation_type\":7}")));
        // Type 4 gets the usage-access style whatever the ROM.
        assertEquals(PermissionGuideController.GUIDE_STYLE_TYPE_USAGE_ACCESS_ENABLE, controller.choseGuideViewStyle(rule("{\"type\":4}")));
    }

    @Test
    public void ruleTextsReplaceTheBuiltInTips() throws Exception {
        // guide_text entries are read as HTML, so "<b>one</b>" appears as "one"; given texts
        // replace the built-in tip entirely.
        List<CharSequence> own = controller.fillGuideTips(app, 1, rule("{\"type\":2,\"guide_text\":[\"<b>one</b>\",\"two\"]}"));
        assertEquals("[one, two]", own.toString());
        // Without guide_text the single built-in permission_guide_tips string is used.
        List<CharSequence> builtIn = controller.fillGuideTips(app, 1, rule("{\"type\":2}"));
        assertEquals(Collections.singletonList(app.getString(com.cmcm.permission.R.string.permission_guide_tips)).toString(),
                builtIn.toString());
    }

    @Test
    public void eachStyleGoesToItsGuide() {
        // The MIUI V6 style starts MIUIGuideActivity with EXTRA_INDEX 1, and accepts null tips.
        controller.showGuideViewImpl(app, PermissionGuideController.GUIDE_STYLE_WINDOW_MIUI_V6, null, null);
        Intent miui = shadowOf(app).getNextStartedActivity();
        assertEquals(MIUIGuideActivity.class.getName(), miui.getComponent().getClassName());
        assertEquals(1, miui.getIntExtra(MIUIGuideActivity.EXTRA_INDEX, -1));

        List<CharSequence> tips = Arrays.<CharSequence>asList("a", "b");
        // The usage-access style starts KPermissionGuideActivity with EXTRA_TYPE 4.
        controller.showGuideViewImpl(app, PermissionGuideController.GUIDE_STYLE_TYPE_USAGE_ACCESS_ENABLE, tips, null);
        Intent k = shadowOf(app).getNextStartedActivity();
        assertEquals(KPermissionGuideActivity.class.getName(), k.getComponent().getClassName());
        assertEquals(4, k.getIntExtra(KPermissionGuideActivity.EXTRA_TYPE, -1));

        // The float window style adds one view to the window manager instead of starting an
        // activity; overlay permission is granted first.
        ShadowSettings.setCanDrawOverlays(true);
        controller.showGuideViewImpl(app, PermissionGuideController.GUIDE_STYLE_FLOAT_WINDOW, tips, null);
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, wm.getViews().size());
    }

    @Test
    public void pageThatWontOpenSendsTheScreenAway() throws Exception {
        // Write settings is denied and checkActivities(true) makes "no.such.PAGE" unresolvable, so
        // opening the page fails.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).checkActivities(true);
        FixPermissionTool tool = new FixPermissionTool(screen, OneKeyPermissionActivity.class, (type, status) -> { });
        tool.onClickWriteSettingPermission(rule("{\"type\":31,\"intent\":{\"action\":\"no.such.PAGE\"}}"));
        Intent back = shadowOf(app).getNextStartedActivity();
        // On that failure the tool starts an intent carrying "_extra_exit" true.
        assertTrue(back.getBooleanExtra("_extra_exit", false));
        tool.onBack();
    }

    @Test
    public void onColorOsWithoutOverlayTheGuideComesBeforeThePage() throws Exception {
        ShadowBuild.setBrand("OPPO");
        ShadowSystemProperties.override("ro.build.version.opporom", "V3.0.0");
        // ColorOS V3 on an OPPO brand with overlay not allowed selects the path where the guide
        // comes first.
        ShadowSettings.setCanDrawOverlays(false);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FixPermissionTool tool = new FixPermissionTool(screen, OneKeyPermissionActivity.class, (type, status) -> { });
        tool.onClickOverlayWindowPermission(rule("{\"type\":13,\"intent\":{\"action\":\"android.settings.action.MANAGE_OVERLAY_PERMISSION\"}}"));
        Intent first = shadowOf(screen).getNextStartedActivity();
        // The transparent guide activity starts first, with need_switch true, and no settings page
        // yet.
        assertEquals(FixToastTransparentActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(first.getBooleanExtra("need_switch", false));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // After 200 ms on the main looper the overlay settings page itself is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(screen).getNextStartedActivity().getAction());
        tool.onBack();
    }
}
