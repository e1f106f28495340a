/*
 * Robolectric tests in which the OAID comes back equal to the ANDROID_ID setting, but only once
 * the main looper has run, so every check idles that looper before reading. The last test also
 * checks that opening the activity only logs.
 */
package com.cmcm.android_plugins;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.cmcm.android_plugins.getui.activity.GeTuiActivity;
import com.cmcm.android_plugins.infoc.InfocConfigs;
import com.cmcm.android_plugins.service.BackgroundResidentService;
import com.cmplay.kinfoc.report.UnityInfocUtil;
import com.sdk.plus.WakedResultReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The OAID in the public values, and the wake-up SDK's cid starting the resident service.
 */
@RunWith(RobolectricTestRunner.class)
public class OaidAndWakeUpTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetOaid() {
        // Set by reflection because the state is static and would otherwise carry over between
        // tests.
        ReflectionHelpers.setStaticField(AndroidBase.class, "sOAID", "");
        ReflectionHelpers.setStaticField(AndroidBase.class, "sOAIDAsked", false);
    }

    private String oaidAfterAnswer(String androidId) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        AndroidBase.hasOAID(app);
        // Delivers the pending answer before getOAID reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return AndroidBase.getOAID();
    }

    @Test
    public void oaidAnsweredLaterReachesTheNextPublicValues() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        InfocConfigs.initPublicValues(app);
        // Before the looper runs, the first call cannot include the id yet.
        assertFalse(UnityInfocUtil.getExtralPublicValues().contains("oaid=a1b2c3"));
        shadowOf(Looper.getMainLooper()).idle();
        InfocConfigs.initPublicValues(app);
        // The second call, after the answer, does; the values string serves as the failure
        // message.
        assertTrue(UnityInfocUtil.getExtralPublicValues(), UnityInfocUtil.getExtralPublicValues().contains("oaid=a1b2c3"));
    }

    @Test
    public void emptyOrNullOaidCountsAsNone() {
        assertEquals("", oaidAfterAnswer(""));
        // Reset between answers so the null case starts from the same state as the empty one.
        forgetOaid();
        assertEquals("", oaidAfterAnswer(null));
        assertFalse(AndroidBase.hasOAID(app));
    }

    @Test
    public void cidBroadcastStartsTheResidentServiceAndWakeUpsOnlyLog() {
        // Each call removes one recorded start, so the loop empties the queue and later checks see
        // only new starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // the app start's own service start
        }
        Robolectric.buildActivity(GeTuiActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("MyWakedReciver : FROM_ACTIVITY", ShadowLog.getLogsForTag("MyWakedReciver").get(0).msg);

        // The broadcast is limited to the app's package and carries a cid; after idling, the
        // resident service is the next start.
        app.sendBroadcast(new Intent(WakedResultReceiver.ACTION_CID).setPackage(app.getPackageName())
                .putExtra(WakedResultReceiver.EXTRA_CID, "cid-1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BackgroundResidentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
