/*
 * Drives CMRuntimePermission under Robolectric. Each flow asks for CALL_PHONE from a plain
 * Activity, finds the PermissionActivity that AndPermission started, answers its request as
 * denied, and then checks two things: the strings the shared callback appended to heard, and which
 * dialog is showing. The main looper is idled after each step so that posted work runs before the
 * asserts. With needGotoSetting true, a denial loops through the settings page until the
 * permission is granted. The other tests cover the branches with no dialog, the id/name mapping
 * and a direct settings call on the helper.
 */
package com.cmcm.runtimepermission.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cmcm.wrapper.CMPermissionIDs;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runtime permissions asked from an Activity after the app start (which registers the app's
 * RuntimePermissionGuideView).
 */
@RunWith(RobolectricTestRunner.class)
public class RuntimePermissionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback events in arrival order. Tests compare its toString, so "[successful]" means
     * exactly one onSuccessful and nothing else. JUnit builds a new test instance per method, so
     * each test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;

    /**
     * Each callback appends one tagged string. The denied arrays are printed with Arrays.toString,
     * so a CALL_PHONE denial reads "failed [android.permission.CALL_PHONE]".
     */
    private final IRuntimePermissionHelper.IRuntimePermissionClient callback = new IRuntimePermissionHelper.IRuntimePermissionClient() {
        @Override
        public void onSuccessful() {
            heard.add("successful");
        }

        @Override
        public void onFailed(IRuntimePermissionHelper helper, String[] denied) {
            heard.add("failed " + Arrays.toString(denied));
        }

        @Override
        public void onSetFailed(IRuntimePermissionHelper helper, String[] denied) {
            heard.add("setFailed " + Arrays.toString(denied));
        }

        @Override
        public void onGotoSettingPage(IRuntimePermissionHelper helper, String[] denied) {
            heard.add("gotoSetting");
        }
    };

    @Before
    public void setUp() {
        // setup() creates, starts and resumes the Activity, giving the request a live host.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Requests only CALL_PHONE. needGotoSetting decides whether a denial may lead to the settings
     * dialog. Idling lets the request start its PermissionActivity before a caller looks for it.
     */
    private void request(boolean needGotoSetting) {
        CMRuntimePermission.checkAndRequestPermission(new int[]{CMPermissionIDs.PERMISSION_CALL_PHONE}, activity, needGotoSetting, callback);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The PermissionActivity AndPermission started, set up. */
    private PermissionActivity permissionScreen() {
        // Each call removes the intent from Robolectric's started-activity queue, so unrelated
        // starts are skipped and consumed. The loop also stops once the queue yields null.
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && !PermissionActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
    }

    private void deny(PermissionActivity screen) {
        // Reuses the request code and permission list the screen really asked for, so the result
        // answers its pending request. A single DENIED entry fits the single permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // idleFor also runs messages posted with a delay of up to one second, which idle() alone
        // would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void grantedPermissionSucceedsWithoutDialog() {
        // Granting before the request makes the up-front check pass, so no PermissionActivity or
        // dialog should appear.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        request(true);
        assertEquals("[successful]", heard.toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void denialShowsTheDialogAndSettingsComeBackSucceedsOrShowsItAgain() {
        request(true);
        deny(permissionScreen());
        assertEquals("[failed [android.permission.CALL_PHONE]]", heard.toString());
        // The dialog's message must name the denied permission.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains(Manifest.permission.CALL_PHONE));

        // The positive button leads to the settings path: a new PermissionActivity is started, and
        // it starts the settings intent for a result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PermissionActivity setting = permissionScreen();
        Intent settingsPage = shadowOf(setting).getNextStartedActivityForResult().intent;
        // Coming back with RESULT_CANCELED while still denied must call onSetFailed and show the
        // dialog again. The result code does not decide the outcome, since the later success also
        // returns RESULT_CANCELED.
        shadowOf(setting).receiveResult(settingsPage, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only the newest event is checked, because the earlier "failed ..." entry stays in the
        // list.
        assertEquals("setFailed [android.permission.CALL_PHONE]", heard.get(heard.size() - 1));
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());

        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        setting = permissionScreen();
        settingsPage = shadowOf(setting).getNextStartedActivityForResult().intent;
        // Granting while the settings page is open plays the user enabling it there. The recheck
        // on return must report success and leave the repeated dialog closed.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(setting).receiveResult(settingsPage, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("successful", heard.get(heard.size() - 1));
        assertFalse(again.isShowing());
    }

    @Test
    public void denialWithoutSettingsOptionShowsNoDialog() {
        // With needGotoSetting false, the failure is still reported but no AlertDialog appears.
        request(false);
        deny(permissionScreen());
        assertEquals("[failed [android.permission.CALL_PHONE]]", heard.toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void idsBecomeNamesAndUnknownIdsAreDropped() {
        // getIdByName maps a manifest name to its CMPermissionIDs value and an unknown name to -1.
        assertEquals(CMPermissionIDs.PERMISSION_CAMERA, CMRuntimePermission.getIdByName(Manifest.permission.CAMERA));
        assertEquals(-1, CMRuntimePermission.getIdByName("android.permission.NOT_A_PERMISSION"));
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // 99999 is no known id and is expected to be dropped. With CALL_PHONE granted, the mixed
        // array passes, while an array holding only the unknown id yields false.
        assertTrue(CMRuntimePermission.checkPermission(app, new int[]{CMPermissionIDs.PERMISSION_CALL_PHONE, 99999}));
        assertFalse(CMRuntimePermission.checkPermission(app, new int[]{99999}));
        // With only unknown ids, nothing may be requested and no callback may fire.
        CMRuntimePermission.checkAndRequestPermission(new int[]{99999}, activity, true, callback);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void settingsAreSkippedWhenEverythingIsGranted() {
        // Calls the helper directly. With everything already granted, gotoSettingPage must report
        // success without starting the settings page.
        RuntimePermissionHelper helper = new RuntimePermissionHelper(activity);
        helper.setPermissionClient(callback);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        helper.gotoSettingPage(Arrays.asList(Manifest.permission.CALL_PHONE));
        assertEquals("[successful]", heard.toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutARegisteredViewADenialShowsNothing() {
        // Passing null to init leaves no guide view registered. A denial then reports failed but
        // shows no dialog.
        CMRuntimePermission.init(null);
        request(true);
        deny(permissionScreen());
        assertEquals("[failed [android.permission.CALL_PHONE]]", heard.toString());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
