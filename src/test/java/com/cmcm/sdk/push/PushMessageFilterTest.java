/*
 * Tests PushMessageFilter in two parts. conditions() fixes the app's version name, version code
 * and Android release, then feeds cond objects to checkConditions. Each key maps to operator
 * strings such as "in", "notin", ">=" or "<" followed by a comma list or a number; every key
 * present must match, and unknown keys are ignored. The dispatch test sends five messages and
 * counts two things: the feedback requests reaching StandInServer, which is made the HTTP proxy
 * once for the class, and the broadcasts the app sent.
 */
package com.cmcm.sdk.push;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.cmcm.sdk.push.bean.PushMessageHead;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pass-through filter's conditions and what each message type leads to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushMessageFilterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.get().useAsHttpProxy();
    }

    private boolean meets(String cond) throws Exception {
        // A null string becomes a null cond, which is expected to pass.
        return PushMessageFilter.checkConditions(app, cond == null ? null : new JSONObject(cond));
    }

    @Test
    public void conditions() throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "2.3.1";
        info.setLongVersionCode(23);
        // Build.VERSION.RELEASE is a final static, so it is set by reflection; "9" fixes the
        // platform release the conditions see.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "9");
        assertTrue(meets(null));
        // With Robolectric's default en_US locale, "en", "_US" and the full "en_US" each count as
        // a match. So "in" passes for the first two, and "notin en_US,fr" fails.
        assertTrue(meets("{\"lan\":[\"in en\"]}"));
        assertTrue(meets("{\"lan\":[\"in _US\"]}"));
        assertFalse(meets("{\"lan\":[\"in zh\"]}"));
        assertFalse(meets("{\"lan\":[\"notin en_US,fr\"]}"));
        assertTrue(meets("{\"versioncode\":[\"in 22,23\"]}"));
        assertFalse(meets("{\"versioncode\":[\"notin 23\"]}"));
        assertTrue(meets("{\"apkversion\":[\">= 23\"]}"));
        assertFalse(meets("{\"apkversion\":[\"< 23\"]}"));
        assertTrue(meets("{\"versionname\":[\"in 3.0,2.3.1.7\"]}"));
        assertFalse(meets("{\"versionname\":[\"in 2.3\"]}"));
        // lan matches but versioncode 1 does not, so the whole cond fails: every key must pass.
        assertFalse(meets("{\"lan\":[\"in en\"],\"versioncode\":[\"in 1\"]}"));
        assertTrue(meets("{\"unknown\":[\"in x\"]}"));
    }

    private List<String> feedbackActions() throws Exception {
        // Gives reports sent on another thread time to reach the server before its log is read.
        Thread.sleep(500);
        List<String> found = new ArrayList<>();
        for (StandInServer.Request request : StandInServer.get().requests()) {
            if ("/report/feedback".equals(request.path)) {
                // The regex swallows the whole query and keeps only the captured ext_pushid value,
                // e.g. "a=1&ext_pushid=fail&b=2" becomes "fail".
                found.add(request.query.replaceAll(".*ext_pushid=([^&]*).*", "$1"));
            }
        }
        return found;
    }

    private void dispatch(String payload) throws Exception {
        JSONObject json = new JSONObject(payload);
        // optString gives an empty string when "msg" is absent. "cb" is passed through as the last
        // argument.
        PushMessageFilter.dispatchMessage(app, json.optString("msg"), PushMessageHead.fromJson(json), "cb");
    }

    @Test
    public void onlyPassingMofangAndArriveGoWithoutFeedback() throws Exception {
        StandInServer.get().clearRequests();
        dispatch("{\"type\":\"mofang\",\"pushid\":\"pass\",\"msg\":\"m\"}");
        dispatch("{\"type\":\"mofang\",\"pushid\":\"empty\",\"msg\":\"\"}");
        dispatch("{\"type\":\"mofang\",\"pushid\":\"fail\",\"cond\":{\"lan\":[\"in xx\"]},\"msg\":\"m\"}");
        dispatch("{\"type\":\"arrive\",\"pushid\":\"arrive\"}");
        dispatch("{\"type\":\"other\",\"pushid\":\"other\"}");
        List<String> actions = feedbackActions();
        // Expected outcome: the passing mofang message is broadcast once without feedback, and the
        // arrive message produces neither feedback nor a broadcast. The empty message, the failed
        // condition and the unknown type each produce one feedback request.
        assertEquals(3, actions.size());
        assertTrue(actions.containsAll(java.util.Arrays.asList("empty", "fail", "other")));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }
}
