/*
 * Replays the questions embedding code asks the permission SDK, on a plain device, a Xiaomi device
 * and a Huawei device. Between cases the SDK's cached singletons are cleared, so each getInstance
 * sees the device values just set. It then writes three versions of the cloud switch file, reading
 * the switch after each, and round-trips a cloud version through CommonConfig. Last, it runs the
 * notification-access poll on the main looper's clock, before and after the app is listed as a
 * notification listener.
 */
package com.cmcm.android_plugins.run;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.cmcm.permission.sdk.config.CommonConfig;
import com.cmcm.permission.sdk.rom.RomInfoManager;
import com.cmcm.permission.sdk.rom.RomInfoParser;
import com.cmcm.permission.sdk.util.AccessGuideUtils;
import com.cmcm.permission.sdk.util.CloudUtil;
import com.cmcm.permission.sdk.util.PermissionHelper;
import com.cmcm.permission.sdk.util.preference.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * After the main start, asks the permission SDK what embedding code would: the ROM id and the
 * special-permission statuses as the device changes maker, and the cloud switch and config.
 * Prints each answer. Not a test: {@code mvn test -Dtest=PermissionSdkRun}.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionSdkRun {
    /**
     * The permission types whose status is printed on each device, in this order.
     */
    private static final int[] TYPES = {1, 2, 3, 4, 5, 10, 11, 12, 13, 31, 32, 100, 101, 999};

    /**
     * Clears the three cached singletons by reflection, so the next getInstance builds a new one
     * from the current manufacturer and system properties instead of returning the previous
     * device's.
     */
    private static void reset() {
        ReflectionHelpers.setStaticField(RomInfoParser.class, "mInstance", null);
        ReflectionHelpers.setStaticField(RomInfoManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(PermissionHelper.class, "sInstance", null);
    }

    private static String statuses(Context context) {
        StringBuilder out = new StringBuilder();
        // Builds "type=status " for each type, separated by spaces with a trailing space; 3 is
        // passed unchanged as the third argument.
        for (int type : TYPES) {
            out.append(type).append('=').append(PermissionHelper.checkPermissionStatus(context, type, 3)).append(' ');
        }
        return out.toString();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared first as well, in case the application start already created these singletons.
        reset();
        System.out.println("== plain device: ROM " + RomInfoManager.getInstance(app).getMatchedRomId(false) + "; " + statuses(app));

        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V8");
        ShadowSettings.setCanDrawOverlays(true);
        // A stored auto-start value, so the Xiaomi statuses show how a stored answer is reported.
        PreferencesUtils.getIns(app).putBoolean("cm_permission_auto_start", true);
        reset();
        System.out.println("== Xiaomi V8, overlays on, auto-start stored: ROM " + RomInfoManager.getInstance(app).getMatchedRomId(false)
                + "; " + statuses(app));

        ShadowBuild.setManufacturer("HUAWEI");
        // Overrides stay in place across resets, so the MIUI property is blanked before the Huawei
        // case.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "");
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_4.1");
        reset();
        System.out.println("== Huawei EMUI 4.1: ROM " + RomInfoManager.getInstance(app).getMatchedRomId(false));

        // Context.getDir("files") returns a directory named "app_files" under the data directory,
        // and the switch file is placed in its cloud_config subdirectory.
        File switchFile = new File(app.getDir("files", Context.MODE_PRIVATE), "cloud_config/" + CloudUtil.ACCESSIBILITY_SUPER_SDK_CLOUD_SWITCH_FILE_SAVE_NAME);
        // The first reading is taken before the file exists.
        StringBuilder switches = new StringBuilder("absent " + CloudUtil.getSwitch(app));
        switchFile.getParentFile().mkdirs();
        // Writes switch 0, switch 1 and malformed JSON in turn, overwriting the file each time,
        // and reads the switch after each write.
        for (String text : new String[]{"{\"accessibility_super_sdk_switch\":0}", "{\"accessibility_super_sdk_switch\":1}", "{oops"}) {
            Files.write(switchFile.toPath(), text.getBytes(StandardCharsets.UTF_8));
            switches.append(", ").append(text).append(' ').append(CloudUtil.getSwitch(app));
        }
        System.out.println("== cloud switch: " + switches);
        CommonConfig.getInstance(app).setPermissionCloudVersion(5);
        System.out.println("== permission_cloud_version read back: " + CommonConfig.getInstance(app).getPermissionCloudVersion());

        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new AccessGuideUtils.TaskExector(new AccessGuideUtils.NotificationAuthCheckAndBackTask(screen), 1000, 10).start();
        // idleFor advances the main looper's clock by 2 s and runs every task due in that span, so
        // delayed tasks posted by the executor run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("== notification poll before the listener is on: " + shadowOf(screen).getNextStartedActivity());
        // Adds this package to the secure setting that lists notification listeners, then lets
        // another second of looper time pass.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/.Listener");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("== notification poll after: " + shadowOf(screen).getNextStartedActivity());
    }
}
