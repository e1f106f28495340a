/*
 * Builds a launch intent from the JVM's system properties and drives UnityMainActivity through
 * Robolectric's lifecycle. It then waits for the permission config file and drains the main
 * looper, so the printed state covers work the start posted. It prints the first started service,
 * the requests StandInServer recorded, the config directory listing, the ROM parser status and
 * matched ROM id, the Unity messages and the report rows.
 */
package com.cmcm.android_plugins.run;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.cmcm.android_plugins.activity.UnityMainActivity;
import com.cmcm.permission.sdk.rom.RomInfoManager;
import com.cmcm.permission.sdk.rom.RomInfoParser;
import com.cmcm.wrapper.PermissionConfigManager;
import com.cmplay.internalpush.CMPReportUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its main process as Android would (Robolectric creates MainApplication from
 * the manifest), then launches the Unity activity. Not a test: run it with
 * {@code mvn test -Dtest=AppStartRun -Dextra.action=chapter -Dextra.chapterId=3}; every
 * {@code -Dextra.<name>=<value>} becomes a launch extra (true/false as booleans), {@code -Drun.newIntent=true} delivers
 * the intent again through onNewIntent, {@code -Drun.back=true} presses BACK.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartRun {

    /**
     * Runs once before run(), so whatever the server sets up is in place before the application
     * and activity are created; its recorded requests are printed at the end.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.get().useAsHttpProxy();
    }

    @Test
    public void run() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnityMainActivity.class);
        // Only properties with the "extra." prefix are used, and the prefix is stripped:
        // -Dextra.chapterId=3 becomes the extra "chapterId" with the String value "3", not an int.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("extra.")) {
                String value = System.getProperty(name);
                // Only the exact lowercase "true" and "false" become booleans; "TRUE" or "1" stay
                // strings.
                if ("true".equals(value) || "false".equals(value)) {
                    intent.putExtra(name.substring("extra.".length()), Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(name.substring("extra.".length()), value);
                }
            }
        }
        // setup() takes the activity through create, start, post-create and resume and makes it
        // visible, so the intent is read as on a cold launch.
        ActivityController<UnityMainActivity> controller = Robolectric.buildActivity(UnityMainActivity.class, intent).setup();
        // Boolean.getBoolean reads the system property and ignores case, so -Drun.newIntent=TRUE
        // also counts.
        if (Boolean.getBoolean("run.newIntent")) {
            controller.newIntent(intent);
        }
        if (Boolean.getBoolean("run.back")) {
            controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }

        File unzipped = PermissionConfigManager.getDestFile("cm_cn_permission.json");
        // Polls every 100 ms, at most 100 times (about 10 s), and stops as soon as the file
        // exists; if it never appears the run carries on and prints whatever is there.
        for (int i = 0; i < 100 && !unzipped.exists(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        // Runs every task queued on the main looper before the prints, so callbacks posted during
        // the start and the wait are included.
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedService returns only the earliest started service still queued, or null if
        // there is none.
        System.out.println("== started services: " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        System.out.println("== stand-in server requests: " + StandInServer.get().requests());
        // File.list() returns null if the directory does not exist, and Arrays.toString then
        // prints "null".
        System.out.println("== unzipped config: " + Arrays.toString(unzipped.getParentFile().list()));
        System.out.println("== ROM parser status: " + RomInfoParser.getInstance(RuntimeEnvironment.getApplication()).loadRomInfoData()
                + ", matched ROM id: " + RomInfoManager.getInstance(RuntimeEnvironment.getApplication()).getMatchedRomId(false));
        System.out.println("== Unity messages: " + UnityPlayer.sentMessages);
        System.out.println("== report rows: " + CMPReportUtils.reportedRows);
    }
}
