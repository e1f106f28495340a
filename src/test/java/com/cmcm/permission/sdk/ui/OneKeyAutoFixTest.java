/*
 * Runs the one-key flow end to end. A registered client starts the screen, the screen's button
 * opens the overlay settings page, and a synthesised accessibility tree whose switch grants
 * overlays on click lets the service carry out that step. Setup clears three static singletons,
 * enables this package's accessibility service in secure settings, and starts with both overlays
 * and write-settings off. The tests follow the flow through the activities started next and the
 * result codes the client reports. The last test only checks that a WaveView built in code
 * survives its animation calls.
 */
package com.cmcm.permission.sdk.ui;

import android.accessibilityservice.AccessibilityService;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.cmcm.CMPermissionAccessibilityService;
import com.cmcm.permission.R;
import com.cmcm.permission.sdk.AccessibilityDirectorInstance;
import com.cmcm.permission.sdk.client.AccessibilityClient;
import com.cmcm.permission.sdk.client.AccessibilitySetting;
import com.cmcm.permission.sdk.common.AccessibilityCommon;
import com.cmcm.permission.sdk.communicator.SrvMessageHandlerImp;
import com.cmcm.permission.sdk.ui.widget.WaveView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After the app start, the embedding code opens the one-key screen with the shipped rules;
 * its button runs the accessibility auto-fix on a synthesised overlay settings page.
 */
@RunWith(RobolectricTestRunner.class)
public class OneKeyAutoFixTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> results = new ArrayList<>();
    private CMPermissionAccessibilityService service;

    @Before
    public void enableService() {
        // These keep the first context they get; each test has a new application.
        ReflectionHelpers.setStaticField(OneKeyPermissionController.class, "mInstance", null);
        ReflectionHelpers.setStaticField(SrvMessageHandlerImp.class, "instance", null);
        ReflectionHelpers.setStaticField(AccessibilityDirectorInstance.class, "sInstance", null);
        // The SDK's accessibility check reads these two secure settings; the service entry is the
        // package plus the class name.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + CMPermissionAccessibilityService.class.getName());
        // Both permissions start off, so the one-key flow has overlays and write-settings to fix.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    /** The overlay page: a title, then a row with the label and an unchecked switch. */
    static AccessibilityNodeInfo overlayPage() {
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", null);
        shadowOf(root).addChild(node("android.widget.TextView", "Display over other apps"));
        AccessibilityNodeInfo row = node("android.widget.LinearLayout", null);
        shadowOf(root).addChild(row);
        shadowOf(row).addChild(node("android.widget.TextView", "Allow display over other apps"));
        final AccessibilityNodeInfo toggle = node("android.widget.Switch", null);
        toggle.setCheckable(true);
        toggle.setClickable(true);
        // Clicking the switch both allows overlays in the shadow settings and checks the switch,
        // so only a click made through accessibility grants the permission. Returning true reports
        // the click as performed.
        shadowOf(toggle).setOnPerformActionListener((action, args) -> {
            ShadowSettings.setCanDrawOverlays(true);
            toggle.setChecked(true);
            return true;
        });
        shadowOf(row).addChild(toggle);
        return root;
    }

    /**
     * Builds an accessibility node with the given class and text; the text may be null.
     */
    static AccessibilityNodeInfo node(String className, String text) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(className);
        node.setText(text);
        return node;
    }

    /** The auto screen as the controller opens it, its button pressed, the overlay page fixed. */
    private ActivityController<OneKeyPermissionActivity> fixOverlayFromTheScreen() throws Exception {
        OneKeyPermissionController controller = OneKeyPermissionController.createInstance(app);
        AccessibilitySetting setting = new AccessibilitySetting();
        setting.initSetting(0);
        AccessibilityClient client = new AccessibilityClient(setting);
        // Every result code the client reports is appended to results, which the tests read after
        // the activity is destroyed.
        client.setResultCallback(results::add);
        controller.registerUIActionHandler(client);
        // With these arguments the controller opens the screen in guide type 2, as the next
        // assertion requires.
        controller.startOpenPermission(app, 0, 1);

        // The intent is taken from the application's shadow, which is where the controller's start
        // shows up.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(2, screen.getIntExtra("guide_type", 0));
        // setup() takes the activity through create, start and resume with that intent.
        ActivityController<OneKeyPermissionActivity> activity = Robolectric.buildActivity(OneKeyPermissionActivity.class, screen).setup();
        // Pressing the button and idling lets the screen start the overlay settings page for this
        // package.
        activity.get().findViewById(R.id.onekey_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent overlayPage = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlayPage.getAction());
        assertEquals("package:" + app.getPackageName(), overlayPage.getDataString());

        // The service is created only after the page has been opened, and it is given the
        // synthesised page as its active window.
        service = Robolectric.setupService(CMPermissionAccessibilityService.class);
        shadowOf(service).setRootInActiveWindow(overlayPage());
        // A window-state event makes the service run the fix on that page, and idling runs what
        // the fix posts.
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void oneKeyScreenFixesOverlayByAccessibilityAndMovesOn() throws Exception {
        ActivityController<OneKeyPermissionActivity> activity = fixOverlayFromTheScreen();
        // Overlays are allowed only through the switch's click listener, so this proves the fix
        // reached the switch and clicked it.
        assertTrue(Settings.canDrawOverlays(app));
        // The first global action the service performed after the fix is Back.
        assertEquals(AccessibilityService.GLOBAL_ACTION_BACK, (int) shadowOf(service).getGlobalActionsPerformed().get(0));
        // Write-settings is still errored, so the flow next opens the write-settings page.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        activity.destroy();
        // With write-settings never granted, the first result reported is STATE_FAILED.
        assertEquals(AccessibilityCommon.STATE_FAILED, (int) results.get(0));
    }

    @Test
    public void aFixThatTurnsEverythingOnEndsOnTheSuccessStateWhoseButtonCloses() throws Exception {
        // Write-settings is allowed up front, so once overlays are fixed nothing is left off.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ActivityController<OneKeyPermissionActivity> activity = fixOverlayFromTheScreen();
        TextView title = activity.get().findViewById(R.id.onekey_title);
        // The screen shows the controller's success title.
        assertEquals(OneKeyPermissionController.createInstance(app).getSuccessTitle(), title.getText().toString());
        // In that state the button finishes the activity.
        activity.get().findViewById(R.id.onekey_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.get().isFinishing());
        activity.destroy();
        assertEquals(AccessibilityCommon.STATE_SUCCESS, (int) results.get(0));
    }

    @Test
    public void aClientWhoseSettingHasNoRuleListStillOpensTheAutoScreen() {
        OneKeyPermissionController controller = OneKeyPermissionController.createInstance(app);
        // A bare AccessibilitySetting, without initSetting, still lets the screen open in guide
        // type 2.
        controller.registerUIActionHandler(new AccessibilityClient(new AccessibilitySetting()));
        controller.startOpenPermission(app, 0, 1);
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("guide_type", 0));
    }

    @Test
    public void waveViewMadeInCodeDrawsStartsAndStops() {
        WaveView wave = new WaveView(app);
        wave.startSpreadAnim();
        // Drawing onto a 10 by 10 bitmap while the animation runs must not throw.
        wave.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        wave.stopSpreadAnim();
        assertEquals(View.INVISIBLE, wave.getVisibility());
    }
}
