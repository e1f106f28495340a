/*
 * Robolectric tests that run with HTTP traffic routed through a test server used as the proxy,
 * which records each request. The first checks the work done at application start: the resident
 * service is started, one service is bound, and the background config download is unzipped and
 * loadable. The others drive the launcher activity and check the messages it sends to Unity and
 * the report rows it writes, both held in static lists.
 */
package com.cmcm.android_plugins.app;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.cmcm.android_plugins.activity.UnityMainActivity;
import com.cmcm.android_plugins.service.BackgroundResidentService;
import com.cmcm.permission.sdk.rom.RomConstant;
import com.cmcm.permission.sdk.rom.RomInfoParser;
import com.cmcm.wrapper.PermissionConfigManager;
import com.cmplay.internalpush.CMPReportUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric creates it from the manifest, in the main process: its start, the Unity
 * launcher and the permission SDK's init.
 */
@RunWith(RobolectricTestRunner.class)
public class MainProcessStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Set up once for the class, before any test runs.
        StandInServer.get().useAsHttpProxy();
    }

    @Before
    public void clearRecords() {
        // Both record lists are static and would otherwise carry entries from earlier tests.
        UnityPlayer.sentMessages.clear();
        CMPReportUtils.reportedRows.clear();
    }

    @Test
    public void mainStartStartsResidentServiceBindsNotiServiceAndFetchesConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundResidentService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        File unzipped = PermissionConfigManager.getDestFile("cm_cn_permission.json");
        // The download runs on its own thread, so this waits up to 100 × 50 ms, about five
        // seconds, for the file.
        for (int i = 0; i < 100 && !unzipped.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(unzipped.exists());
        boolean requested = false;
        for (StandInServer.Request request : StandInServer.get().requests()) {
            // Passes if any recorded request fetched the zip path from the expected host.
            requested |= StandInServer.CONFIG_ZIP_PATH.equals(request.path) && "downloads.example".equals(request.host);
        }
        assertTrue(requested);
        // With the unzipped files in place, the parser reports its loaded status.
        assertEquals(RomConstant.PARSER_STATUS__LOADED, RomInfoParser.getInstance(app).loadRomInfoData());
    }

    @Test
    public void launcherSendsPushExtrasToUnityAndBackKey() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnityMainActivity.class)
                .putExtra("action", "chapter").putExtra("chapterId", "3");
        ActivityController<UnityMainActivity> controller = Robolectric.buildActivity(UnityMainActivity.class, intent).setup();
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // Extras not put into the intent appear as empty strings in the JSON; the push message
        // comes first and the back key second.
        assertEquals("InfocController.ReceivePushIntentMessage("
                        + "{\"action\":\"chapter\",\"type\":\"\",\"npcId\":\"\",\"chapterId\":\"3\",\"notiId\":\"\"})",
                UnityPlayer.sentMessages.get(0));
        assertEquals("AndroidMessageHandler.OnClickBack()", UnityPlayer.sentMessages.get(1));
        // A normal launch writes no report row.
        assertTrue(CMPReportUtils.reportedRows.isEmpty());
    }

    @Test
    public void localNotificationTapReportsActionThree() {
        ActivityController<UnityMainActivity> controller = Robolectric.buildActivity(UnityMainActivity.class).setup();
        // newIntent delivers a second intent to the running activity, here one flagged with
        // is_local_noti.
        controller.newIntent(new Intent().putExtra("is_local_noti", true).putExtra("notiId", "10020001")
                .putExtra("action", "myphone").putExtra("type", "2").putExtra("npcId", "7"));
        shadowOf(Looper.getMainLooper()).idle();

        // The row carries the intent's notiId and action=3.
        assertTrue(CMPReportUtils.reportedRows.contains("pickmylove_active_noti noti_id=10020001&action=3"));
        // The last message still forwards the tap's action, type and npcId.
        String last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertTrue(last, last.contains("\"action\":\"myphone\",\"type\":\"2\",\"npcId\":\"7\""));
    }
}
