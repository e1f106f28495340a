/*
 * Tests where the permission SDK's ROM configuration comes from. Before each test, the mInstance
 * singletons of RomInfoParser and RomInfoManager are nulled and ApplicationContextInstance is
 * given the app again, so matchRomInfo reads its files anew. romFile builds a minimal config whose
 * only rom_id is the given one, so the id matchRomInfo returns shows which file was read. zipOf
 * packs such text into a one-entry ZIP for StandInServer to serve. Downloads finish in the
 * background, so tests wait for files to appear or simply sleep.
 */
package com.cmcm.wrapper;

import android.app.Application;

import com.cmcm.permission.sdk.common.ApplicationContextInstance;
import com.cmcm.permission.sdk.rom.RomInfoManager;
import com.cmcm.permission.sdk.rom.RomInfoParser;
import com.cmcm.permission.sdk.util.AccessibilityUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The permission SDK init's config sources: the ZIP download, the SERVER download, and which file the ROM parser reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionConfigManagerTest {
    /**
     * Requests to this host pass through the proxy to StandInServer at CONFIG_ZIP_PATH.
     */
    private static final String ZIP_URL = "http://downloads.example" + StandInServer.CONFIG_ZIP_PATH;
    private static final String ROM_JSON = "cm_cn_permission.json";

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.get().useAsHttpProxy();
    }

    @Before
    public void resetParser() throws Exception {
        for (Class<?> clazz : new Class<?>[]{RomInfoParser.class, RomInfoManager.class}) {
            // Cleared so that no parser or manager loaded by an earlier test is reused.
            Field instance = clazz.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ApplicationContextInstance.getInstance().initContext(app);
    }

    private static String romFile(int romId) {
        // romFile(7), for example, yields one rom item with rom_id 7 and no feature items.
        return "{\"version\":1,\"rom_items\":[{\"rom_id\":" + romId + ",\"rom_name\":\"any\",\"feature_items\":[]}]}";
    }

    private static byte[] zipOf(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private void serveZip(final byte[] zip) throws Exception {
        StandInServer.get().route(StandInServer.CONFIG_ZIP_PATH, r -> new StandInServer.Response(200, "application/zip", zip));
    }

    private static void waitFor(File file, boolean exists) throws InterruptedException {
        // Polls up to 100 times at 50 ms, five seconds in all, for the file to reach the wanted
        // state. It then always waits another 200 ms for the writing to finish. A timeout returns
        // silently and leaves the assertions to fail.
        for (int i = 0; i < 100 && file.exists() != exists; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
    }

    @Test
    public void unzippedFileBeatsTheAsset() throws Exception {
        serveZip(zipOf(ROM_JSON, romFile(7)));
        PermissionConfigManager.getInstance().initialize(app, ZIP_URL);
        waitFor(PermissionConfigManager.getDestFile(ROM_JSON), true);

        // Getting 7 shows that the unzipped file in the destination dir was read.
        assertEquals(7, RomInfoManager.getInstance(app).matchRomInfo());
    }

    @Test
    public void failedDownloadOrBadZipKeepsTheOldDir() throws Exception {
        // A config with id 8 stands for an earlier good download.
        File old = PermissionConfigManager.getDestFile(ROM_JSON);
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), romFile(8).getBytes(StandardCharsets.UTF_8));

        // First a 500 response, then a ZIP whose entry climbs out with "../". Neither may replace
        // the old file, and the entry must not land in the files dir.
        StandInServer.get().route(StandInServer.CONFIG_ZIP_PATH, r -> StandInServer.Response.text(500, "down"));
        PermissionConfigManager.getInstance().initialize(app, ZIP_URL);
        serveZip(zipOf("../escape.json", romFile(9)));
        PermissionConfigManager.getInstance().initialize(app, ZIP_URL);
        Thread.sleep(1000);

        assertTrue(old.exists());
        assertFalse(new File(app.getFilesDir(), "escape.json").exists());
        assertEquals(8, RomInfoManager.getInstance(app).matchRomInfo());
    }

    @Test
    public void serverModeDownloadsRomAndRuleFilesIntoSdkDir() throws Exception {
        // SERVER mode fetches the ROM and rule files from separate URLs. The rule file must appear
        // in the SDK dir, and the ROM file's id 11 must be the one matched.
        StandInServer.get().route("/rom", r -> StandInServer.Response.text(200, romFile(11)));
        StandInServer.get().route("/rule", r -> StandInServer.Response.text(200, "{\"version\":1,\"roms\":[]}"));
        CMPermissionSDK.getInstance().initialize(app, new CMPermissionConfig.Builder()
                .setWrapperMode(CMPermissionConfig.ConfigWrapperMode.SERVER)
                .romUrl("http://config.example/rom").ruleUrl("http://config.example/rule").build());
        File rule = new File(AccessibilityUtil.getSdkFilePath(), "cm_cn_permission_rule.json");
        waitFor(rule, true);

        assertTrue(rule.exists());
        assertEquals(11, RomInfoManager.getInstance(app).matchRomInfo());
    }
}
