/*
 * Checks PermissionHelper's status answers on plain and vendor devices and which checker it
 * chooses for each maker. It also covers the stored flags that change some types' status, vivo's
 * content-provider lookup, Meizu's binder query, the cloud switch file, the cloud version setting,
 * and the notification-listener poll that brings a screen back. PermissionHelper and
 * PreferencesUtils cache static instances, so setUp clears both. maker() clears the helper again
 * after changing Build, so the next getInstance chooses a checker for that maker.
 */
package com.cmcm.permission.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.provider.Settings;

import com.cmcm.permission.sdk.common.ApplicationContextInstance;
import com.cmcm.permission.sdk.config.CommonConfig;
import com.cmcm.permission.sdk.permissioncheck.CheckBase;
import com.cmcm.permission.sdk.permissioncheck.CheckMeiZu;
import com.cmcm.permission.sdk.util.preference.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Special-permission status by maker, and the cloud switch and small config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionStatusTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** vivo's permission manager: one row per table, state from the test. */
    public static class VivoPermissionProvider extends ContentProvider {
        /**
         * Static so the test can set it before the helper queries through the resolver; it is
         * written into both columns of the only row.
         */
        static int state;
        /**
         * Every cursor handed out is kept so the test can check that the caller closed it.
         */
        static final List<Cursor> handedOut = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"currentstate", "currentmode"});
            cursor.addRow(new Object[]{state, state});
            handedOut.add(cursor);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        ApplicationContextInstance.getInstance().initContext(app);
        // Both classes cache a static instance that would otherwise carry state from one test into
        // the next.
        ReflectionHelpers.setStaticField(PermissionHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PreferencesUtils.class, "sInstance", null);
    }

    private void maker(String manufacturer) {
        // Manufacturer and brand are both set, and the helper is dropped so its next instance
        // chooses a checker for this maker.
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setBrand(manufacturer);
        ReflectionHelpers.setStaticField(PermissionHelper.class, "sInstance", null);
    }

    private int status(int type) {
        // 3 is always passed as the last argument; the SDK 22 case in plainDeviceStatuses shows a
        // call where that argument is what comes back.
        return PermissionHelper.checkPermissionStatus(app, type, 3);
    }

    @Test
    public void checkerIsChosenByMaker() {
        // BBK is expected to get the vivo checker, and Robolectric's own default maker gets
        // CheckBase.
        String[][] makers = {{"HUAWEI", "CheckHuawei"}, {"OPPO", "CheckOppo"}, {"vivo", "CheckVivo"}, {"BBK", "CheckVivo"},
                {"Xiaomi", "CheckXiaomi"}, {"Meizu", "CheckMeiZu"}, {"robolectric", "CheckBase"}};
        for (String[] m : makers) {
            maker(m[0]);
            // Reads the helper's private checker field by its name exactly as spelled.
            Object checker = ReflectionHelpers.getField(PermissionHelper.getInstance(), "mPermsssionCheck");
            assertEquals(m[0], m[1], checker.getClass().getSimpleName());
        }
    }

    @Test
    public void plainDeviceStatuses() {
        // With overlays off, types 10 and 5 and type 1000 come back as 3, while the other types
        // listed come back as 2.
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(2, status(1));
        assertEquals(2, status(2));
        assertEquals(2, status(3));
        assertEquals(3, status(10));
        assertEquals(2, status(11));
        assertEquals(2, status(12));
        assertEquals(2, status(13));
        assertEquals(3, status(5));
        assertEquals(3, status(999 + 1));
        assertEquals(2, status(101));
        // Allowing overlays moves type 13 from 2 to 3, so on this device type 13 follows
        // canDrawOverlays.
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(3, status(13));

        // At SDK level 22, set by reflection, type 13 returns the 7 it was passed unchanged.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        assertEquals(7, PermissionHelper.checkPermissionStatus(app, 13, 7));
    }

    @Test
    public void vendorAllowIsRefinedByTheBaseAndVendorRefuseIsKept() {
        maker("Xiaomi");
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Camera is refused until the manifest permission is granted in the shadow app.
        assertEquals(CheckBase.RESULT_REFUSE, PermissionHelper.getInstance().getPermissionState(CheckBase.PERMISSION_CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(CheckBase.RESULT_ALLOW, PermissionHelper.getInstance().getPermissionState(CheckBase.PERMISSION_CAMERA));
        // Even with the permission granted, an ignored camera app-op turns the state back to
        // refuse.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_CAMERA, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(CheckBase.RESULT_REFUSE, PermissionHelper.getInstance().getPermissionState(CheckBase.PERMISSION_CAMERA));
    }

    @Test
    public void storedFlagsTurnUncheckableTypesOn() {
        maker("Xiaomi");
        // Types 3, 32 and 100 read 2 before any flag is stored.
        assertEquals(2, status(3));
        assertEquals(2, status(32));
        assertEquals(2, status(100));
        PreferencesUtils prefs = PreferencesUtils.getIns(app);
        // After these three keys are stored through the same preferences class, all three types
        // read 3.
        prefs.putBoolean("cm_permission_auto_start", true);
        prefs.putBoolean("screen_lock_display", true);
        prefs.putBoolean("start_bg_activity", true);
        assertEquals(3, status(3));
        assertEquals(3, status(32));
        assertEquals(3, status(100));
    }

    @Test
    public void vivoAsksItsPermissionManagerWithoutLoopingOnFloatWindow() {
        maker("vivo");
        ShadowSystemProperties.override("ro.vivo.rom.version", "rom_3.1");
        ShadowSettings.setCanDrawOverlays(true);
        // Registers the provider under the authority the vivo checker queries; each query returns
        // one row with the current state.
        Robolectric.setupContentProvider(VivoPermissionProvider.class, "com.vivo.permissionmanager.provider.permission");
        // State 1 gives status 2 and a refused float window even though overlays are allowed, so
        // the provider's answer overrides canDrawOverlays. State 0 changes all three answers.
        VivoPermissionProvider.state = 1;
        assertEquals(2, status(1));
        assertEquals(2, status(100));
        assertEquals(CheckBase.RESULT_REFUSE, PermissionHelper.getInstance().getPermissionState(CheckBase.PERMISSION_FLOATWINDOW));
        VivoPermissionProvider.state = 0;
        assertEquals(3, status(1));
        assertEquals(3, status(100));
        assertEquals(CheckBase.RESULT_ALLOW, PermissionHelper.getInstance().getPermissionState(CheckBase.PERMISSION_FLOATWINDOW));

        // After the list is cleared, one auto-start lookup must take exactly one cursor and close
        // it.
        VivoPermissionProvider.handedOut.clear();
        assertEquals(CheckBase.RESULT_ALLOW, PermissionHelper.getInstance().getPermissionState(CheckBase.PERMISSION_AUTO_START));
        assertEquals(1, VivoPermissionProvider.handedOut.size());
        assertTrue(VivoPermissionProvider.handedOut.get(0).isClosed());
    }

    @Test
    public void meizuAsksFlymeAboutEnablingWifiForTheWifiChange() {
        // Granted to the app, so only flyme's answer can refuse it.
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE);
        CheckMeiZu meizu = new CheckMeiZu(app);
        // mBider is replaced with a local Binder, so the checker's transaction is answered within
        // the test process.
        ReflectionHelpers.setField(meizu, "mBider", new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // The call must carry the flyme interface token, or enforceInterface throws.
                data.enforceInterface("meizu.security.IFlymePermissionService");
                // The first value read is the op code, and the reply puts writeNoException before
                // the result.
                int op = data.readInt();
                reply.writeNoException();
                // 1 is flyme's "refused"; only the Wi-Fi enabling op is refused here.
                reply.writeInt(op == CheckMeiZu.OP_ENABLE_WIFI ? 1 : 0);
                return true;
            }
        });
        // CHANGE_WIFI_STATE is refused because the query for OP_ENABLE_WIFI answers 1.
        assertEquals(CheckBase.RESULT_REFUSE, meizu.getPermissionState(CheckBase.PERMISSION_CHANGE_WIFI_STATE));
    }

    private void switchFile(String text) throws Exception {
        // The switch file sits under cloud_config in the app's private "files" directory, with the
        // name CloudUtil defines.
        File file = new File(app.getDir("files", Context.MODE_PRIVATE), "cloud_config/" + CloudUtil.ACCESSIBILITY_SUPER_SDK_CLOUD_SWITCH_FILE_SAVE_NAME);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void cloudSwitchFileAndVersion() throws Exception {
        // With no file the switch reads on.
        assertTrue(CloudUtil.getSwitch(app));
        switchFile("{\"accessibility_super_sdk_switch\":0}");
        assertFalse(CloudUtil.getSwitch(app));
        switchFile("{\"accessibility_super_sdk_switch\":1}");
        assertTrue(CloudUtil.getSwitch(app));
        // Unparsable content leaves the switch on, as when there is no file.
        switchFile("{broken");
        assertTrue(CloudUtil.getSwitch(app));

        // The cloud version is read back from CommonConfig unchanged.
        CommonConfig.getInstance(app).setPermissionCloudVersion(7);
        assertEquals(7, CommonConfig.getInstance(app).getPermissionCloudVersion());
    }

    @Test
    public void notificationPollBringsTheScreenBackOnceTheListenerIsOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The check task runs on the main looper; after two seconds with no listener enabled,
        // nothing has been started.
        new AccessGuideUtils.TaskExector(new AccessGuideUtils.NotificationAuthCheckAndBackTask(activity), 1000, 5).start();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // Enabling a listener for this package makes the next run start the activity's own class
        // again.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/.Listener");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
