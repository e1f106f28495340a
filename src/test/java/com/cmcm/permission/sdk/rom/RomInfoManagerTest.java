/*
 * Writes small hand-built rule files where the SDK reads cm_cn_permission.json and asserts which
 * rom id RomInfoManager.getMatchedRomId picks on a faked Xiaomi device. The helpers build the JSON
 * text, write it, drop both singletons so a new manager parses the new file, and then ask for the
 * match. The id 902 is what every case expects when no entry fully matches or when the file cannot
 * be used.
 */
package com.cmcm.permission.sdk.rom;

import android.app.Application;
import android.os.Build;

import com.cmcm.permission.sdk.common.ApplicationContextInstance;
import com.cmcm.permission.sdk.util.AccessibilityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/**
 * How a ROM entry's feature items are matched against this device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RomInfoManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ApplicationContextInstance.getInstance().initContext(app);
        // Every case sees this device: manufacturer Xiaomi, a Build.DISPLAY set by reflection
        // because the field is final, and the MIUI version property V9. The conditions below are
        // written against these values.
        ShadowBuild.setManufacturer("Xiaomi");
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "MIUI 9.2 Stable");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V9");
    }

    private static String item(String key, String value, String condition) {
        // Builds one feature item object. The values are inserted raw, so a quote inside one would
        // break the JSON.
        return "{\"key\":\"" + key + "\",\"value\":\"" + value + "\",\"condition\":\"" + condition + "\"}";
    }

    /** The id that a file with these entries ("id:item,item" each) gives on this device. */
    private int match(String... entries) throws Exception {
        StringBuilder json = new StringBuilder("{\"version\":3,\"rom_items\":[");
        for (int i = 0; i < entries.length; i++) {
            // Splits only at the first colon, so the item JSON after it keeps its own colons. An
            // entry like "5:" gives an empty item list.
            String[] idItems = entries[i].split(":", 2);
            // Every entry after the first is preceded by a comma. Each entry becomes an object
            // holding its id, a fixed name and its items.
            json.append(i == 0 ? "" : ",").append("{\"rom_id\":").append(idItems[0])
                    .append(",\"rom_name\":\"r\",\"feature_items\":[").append(idItems[1]).append("]}");
        }
        json.append("]}");
        return matchFile(json.toString());
    }

    private int matchFile(String json) throws Exception {
        File file = new File(AccessibilityUtil.getSdkFilePath(), "cm_cn_permission.json");
        // Creates the SDK directory if it does not exist, because Files.write does not create
        // parent directories.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // Both singletons are cleared so the parser and the manager read the file just written
        // rather than a cached one.
        ReflectionHelpers.setStaticField(RomInfoParser.class, "mInstance", null);
        ReflectionHelpers.setStaticField(RomInfoManager.class, "mInstance", null);
        return RomInfoManager.getInstance(app).getMatchedRomId(false);
    }

    @Test
    public void stringConditionsCompareLowercasedValues() throws Exception {
        // The value XIAOMI still matches the manufacturer Xiaomi, so values are compared without
        // regard to case.
        assertEquals(1, match("1:" + item("MANUFACTURER", "XIAOMI", "equal")));
        assertEquals(1, match("1:" + item("DISPLAY", "miui", "contain")));
        // The condition name itself must be lowercase: CONTAIN makes the entry fail and the result
        // is 902.
        assertEquals(902, match("1:" + item("DISPLAY", "miui", "CONTAIN")));
        // A piece from the middle with lfm and a piece from the end with rfm both match the
        // display "MIUI 9.2 Stable".
        assertEquals(1, match("1:" + item("DISPLAY", "9.2", "lfm")));
        assertEquals(1, match("1:" + item("DISPLAY", "stable", "rfm")));
        // Keys that are not Build fields are read as system properties. ne holds for v8 against V9
        // and fails for v9.
        assertEquals(1, match("1:" + item("ro.miui.ui.version.name", "v8", "ne")));
        assertEquals(902, match("1:" + item("ro.miui.ui.version.name", "v9", "ne")));
        // An item on a property that was never set fails.
        assertEquals(902, match("1:" + item("ro.not.set", "", "equal")));
    }

    @Test
    public void sdkIntConditionsCompareNumbers() throws Exception {
        // Each expected value is placed relative to the running SDK level, so the checks hold at
        // any level. At level 28, for example, greater with 27 and less with 29 both match, while
        // equal with 29 fails.
        int sdk = Build.VERSION.SDK_INT;
        assertEquals(1, match("1:" + item("SDK_INT", String.valueOf(sdk - 1), "greater")));
        assertEquals(1, match("1:" + item("SDK_INT", String.valueOf(sdk), "ge")));
        assertEquals(1, match("1:" + item("SDK_INT", String.valueOf(sdk + 1), "less")));
        assertEquals(1, match("1:" + item("SDK_INT", String.valueOf(sdk), "le")));
        assertEquals(1, match("1:" + item("SDK_INT", String.valueOf(sdk - 1), "ne")));
        assertEquals(902, match("1:" + item("SDK_INT", String.valueOf(sdk + 1), "equal")));
    }

    @Test
    public void itemsAreAndedFirstFullMatchWinsAndEmptyListMatches() throws Exception {
        String xiaomi = item("MANUFACTURER", "xiaomi", "equal");
        String huawei = item("MANUFACTURER", "huawei", "equal");
        // Entry 1 needs both manufacturers and so fails. Entries 2 and 3 both match, and the
        // earlier one, 2, is returned.
        assertEquals(2, match("1:" + xiaomi + "," + huawei, "2:" + xiaomi, "3:" + xiaomi));
        // Entry 5 has no items and matches before entry 6 is reached.
        assertEquals(5, match("4:" + huawei, "5:", "6:" + xiaomi));
        // The HARDWARE value on this device does not contain xiaomi, so the only entry fails.
        assertEquals(902, match("1:" + item("HARDWARE", "xiaomi", "contain")));
    }

    @Test
    public void unparsableFileFallsBackToDefault() throws Exception {
        // A version 1 file whose entry has an extra field and no rom_name ends at 902, and so does
        // plain text.
        assertEquals(902, matchFile("{\"version\":1,\"rom_items\":[{\"rom_id\":1,\"extra\":2,\"feature_items\":[]}]}"));
        assertEquals(902, matchFile("not json"));
    }
}
