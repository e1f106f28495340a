/*
 * Checks under Robolectric that the shipped rule asset loads and that RomInfoManager picks the
 * expected ROM id as the shadowed manufacturer and system properties change. It also checks that
 * AccessibilityUtil counts accessibility as on only when the global flag is set and this package's
 * service is in the enabled list. RomInfoParser and RomInfoManager both keep a static mInstance,
 * so each match clears them by reflection first.
 */
package com.cmcm.permission.sdk.rom;

import android.app.Application;
import android.provider.Settings;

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

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The shipped cm_cn_permission.json and the accessibility check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RomAssetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() throws Exception {
        // Gives the SDK's shared context holder this test's application before any parser or
        // manager is built.
        ApplicationContextInstance.getInstance().initContext(app);
        resetSingletons();
    }

    /** The manager reads the Build fields once; a new one sees the device as changed. */
    private int matchedId() throws Exception {
        resetSingletons();
        return RomInfoManager.getInstance(app).matchRomInfo();
    }

    private static void resetSingletons() throws Exception {
        // Clears the static mInstance of both classes by reflection. If either class lacks a field
        // of that exact name, getDeclaredField throws NoSuchFieldException and the test fails.
        for (Class<?> clazz : new Class<?>[]{RomInfoParser.class, RomInfoManager.class}) {
            Field instance = clazz.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void shippedAssetParsesAndMatchesEachFamily() throws Exception {
        assertEquals(RomConstant.PARSER_STATUS__LOADED, RomInfoParser.getInstance(app).loadRomInfoData());
        // With no vendor fields shadowed yet, no entry of the asset matches and the default id
        // comes back.
        assertEquals(RomInfoManager.DEFAULT_ROM_ID, matchedId());

        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V8");
        assertEquals(2, matchedId());

        ShadowBuild.setManufacturer("OPPO");
        ShadowSystemProperties.override("ro.build.version.opporom", "V2.1");
        assertEquals(20, matchedId());
        // Only the OPPO version property changes between this check and the one before, so the
        // asset tells ids 20 and 21 apart by that value alone.
        ShadowSystemProperties.override("ro.build.version.opporom", "V3.0.0");
        assertEquals(21, matchedId());

        // The manufacturer is still OPPO and the earlier overrides are still in place, yet setting
        // the EMUI property yields id 1.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_4.1");
        assertEquals(1, matchedId());
    }

    @Test
    public void accessibilityIsOnOnlyWithOwnServiceEnabled() {
        // The exact component string, package plus the service's fully qualified class name, that
        // must appear in the enabled list.
        String own = app.getPackageName() + "/com.cmcm.CMPermissionAccessibilityService";
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "other/.Service");
        assertFalse(AccessibilityUtil.isAccessibilitySettingsOn(app));

        // Enabled services are separated by colons, and the own entry is still found when it comes
        // after another one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "other/.Service:" + own);
        assertTrue(AccessibilityUtil.isAccessibilitySettingsOn(app));

        // With the global flag at 0 the check is false, even though the own service is still
        // listed.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        assertFalse(AccessibilityUtil.isAccessibilitySettingsOn(app));
    }
}
