/*
 * Exercises the push SDK as the app start leaves it. XiaomiPush feeds in pass-through messages,
 * notification clicks and unregistration, and StandInServer, made the HTTP proxy once per class,
 * captures the report requests. Reports go out off the main thread, so requests() polls the server
 * log, while idling the main looper runs broadcasts, alarms and activity starts. Each test begins
 * with an idle looper, an empty UnityPlayer message list and an empty request log. After each test
 * PushUtil's singleton is cleared. CMIntentActivity works as a trampoline that turns click extras
 * into the intent for the real target screen.
 */
package com.cmcm.sdk.push;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.cmcm.android_plugins.activity.UnityMainActivity;
import com.cmcm.brand.xiaomi.XiaomiHelper;
import com.cmcm.brand.xiaomi.XiaomiPush;
import com.cmcm.sdk.push.view.CMIntentActivity;
import com.cmcm.sdk.report.ReportManager;
import com.cmcm.sdk.utils.ProviderConfig;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push SDK as the app start sets it up (maker here: Xiaomi's platform), with the
 * stand-in platform and push server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used to deliver messages, clicks and unregistration into the SDK in place of the maker's
     * platform.
     */
    private final XiaomiPush platform = new XiaomiPush();

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.get().useAsHttpProxy();
    }

    @Before
    public void setUp() throws Exception {
        // Idling first lets posted work from the app start finish before the logs are cleared.
        shadowOf(Looper.getMainLooper()).idle();
        UnityPlayer.sentMessages.clear();
        StandInServer.get().clearRequests();
    }

    @After
    public void forgetPushUtil() {
        // The next test's app start sets the push SDK up again, as a new process would.
        ReflectionHelpers.setStaticField(PushUtil.class, "mInstance", null);
    }

    /** The requests to path, after the report worker had time to send them. */
    private List<StandInServer.Request> requests(String path) throws Exception {
        List<StandInServer.Request> found = new ArrayList<>();
        // Polls up to 40 times at 50 ms, about two seconds, and stops after the first round that
        // finds a match. If nothing arrived, the list is empty and a caller's get(0) throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < 40 && found.isEmpty(); i++) {
            Thread.sleep(50);
            for (StandInServer.Request request : StandInServer.get().requests()) {
                if (path.equals(request.path)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    @Test
    public void appStartRegistersTheMakersPlatformAndTellsTheApp() {
        // Registration must already have happened during app start: a 40-character regId, a
        // positive registration time and a UnityPushReceiver log line with platform mipush and
        // that id.
        String regId = XiaomiHelper.getInstance(app).getRegId();
        assertEquals(40, regId.length());
        assertTrue(XiaomiHelper.getInstance(app).getRegTime() > 0);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPushReceiver")) {
            logged |= item.msg.contains("platForm : mipush regId : " + regId);
        }
        assertTrue(logged);
    }

    @Test
    public void passThroughMessagesAreFilteredOrHandedToUnity() throws Exception {
        final List<String> cube = new ArrayList<>();
        // Collects the "data" extra of every cube push broadcast, in order.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cube.add(intent.getStringExtra("data"));
            }
        }, new IntentFilter("com.cmcm.base.cube.action.push.data.receive"));

        // The condition "in en" matches the default en_US locale, so the msg text is broadcast as
        // data.
        platform.deliverThrough(app, "{\"type\":\"mofang\",\"pushid\":\"p1\",\"msgid\":\"m1\",\"cond\":{\"lan\":[\"in en\"]},\"msg\":\"cube-data\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cube-data]", cube.toString());

        // The condition fails, so no broadcast is made; instead a feedback report with
        // ext_action=4 names pushid p2.
        platform.deliverThrough(app, "{\"type\":\"mofang\",\"pushid\":\"p2\",\"msgid\":\"m2\",\"cond\":{\"lan\":[\"in xx\"]},\"msg\":\"x\"}");
        StandInServer.Request feedback = requests("/report/feedback").get(0);
        assertTrue(feedback.query, feedback.query.contains("ext_pushid=p2"));
        assertTrue(feedback.query, feedback.query.contains("ext_action=4"));

        // A message with no type goes to Unity as InfocController.ReceivePushMessage with the raw
        // JSON as its argument.
        platform.deliverThrough(app, "{\"title\":\"hi\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("InfocController.ReceivePushMessage({\"title\":\"hi\"})", UnityPlayer.sentMessages.get(0));
    }

    @Test
    public void clickOpensTheTargetScreenAndReportsIt() throws Exception {
        // _to names the target screen and _pushid feeds the click report. The remaining keys are
        // app data that must reach Unity.
        Bundle extras = new Bundle();
        extras.putString("_to", UnityMainActivity.class.getName());
        extras.putString("_pushid", "p3");
        extras.putString("action", "chapter");
        extras.putString("chapterId", "3");
        platform.deliverClick(app, "click", extras);
        shadowOf(Looper.getMainLooper()).idle();
        // The click first opens CMIntentActivity. Creating it starts the screen named in _to, with
        // the _to key removed from the extras.
        Intent trampoline = shadowOf(app).getNextStartedActivity();
        assertEquals(CMIntentActivity.class.getName(), trampoline.getComponent().getClassName());
        Robolectric.buildActivity(CMIntentActivity.class, trampoline).create();
        Intent target = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityMainActivity.class.getName(), target.getComponent().getClassName());
        assertFalse(target.hasExtra("_to"));
        // Setting up UnityMainActivity must pass the push data to Unity, and the click is reported
        // with ext_action=2.
        Robolectric.buildActivity(UnityMainActivity.class, target).setup();
        String unity = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertTrue(unity, unity.contains("\"chapterId\":\"3\""));
        StandInServer.Request feedback = requests("/report/feedback").get(0);
        assertTrue(feedback.query, feedback.query.contains("ext_action=2") && feedback.query.contains("ext_pushid=p3"));
    }

    @Test
    public void trampolineTargets() {
        // Without _to, the trampoline opens UnityMainActivity.
        Intent home = trampoline(new Bundle());
        assertEquals(UnityMainActivity.class.getName(), home.getComponent().getClassName());
        Bundle launcher = new Bundle();
        // _type "launcher" gives an intent with CATEGORY_LAUNCHER.
        launcher.putString("_type", "launcher");
        launcher.putString("_to", "x.Y");
        assertTrue(trampoline(launcher).hasCategory(Intent.CATEGORY_LAUNCHER));
        Bundle other = new Bundle();
        // The "package/class" form of _to yields an explicit component in another package. _fixmap
        // "n=i,f=b" turns the string extras into an int and a boolean, and the _fixmap key itself
        // is dropped.
        other.putString("_to", "other.pkg/other.pkg.Screen");
        other.putString("_fixmap", "n=i,f=b");
        other.putString("n", "7");
        other.putString("f", "true");
        Intent explicit = trampoline(other);
        assertEquals("other.pkg", explicit.getComponent().getPackageName());
        assertEquals("other.pkg.Screen", explicit.getComponent().getClassName());
        assertEquals(7, explicit.getIntExtra("n", 0));
        assertTrue(explicit.getBooleanExtra("f", false));
        assertFalse(explicit.hasExtra("_fixmap"));
    }

    private Intent trampoline(Bundle extras) {
        // create() runs onCreate, where the trampoline starts its target, so the next started
        // activity is that target.
        Robolectric.buildActivity(CMIntentActivity.class, new Intent(app, CMIntentActivity.class).putExtras(extras)).create();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void timerReportsActiveWithTheRegIdAfterTheDelay() throws Exception {
        // Fires the first scheduled alarm's PendingIntent directly. Idling 100 seconds covers the
        // delay before the active report, which must carry mi_regid and go to host push.example.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        StandInServer.Request active = requests("/report/active").get(0);
        assertTrue(active.query, active.query.contains("mi_regid=" + XiaomiHelper.getInstance(app).getRegId()));
        assertEquals("push.example", active.host);
    }

    @Test
    public void noAutoReportWithoutARegId() throws Exception {
        // After unregistering, neither the timer broadcast nor a connectivity change may send a
        // request. The 300 ms sleep gives any stray request from another thread time to show up.
        platform.unregister(app);
        app.sendBroadcast(new Intent("com.cmcm.sdk.push.ActivityTimer"));
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(101));
        Thread.sleep(300);
        assertTrue(StandInServer.get().requests().isEmpty());
        // After unregistering, getString2 returns the stored empty string under mipush_regid
        // rather than the default. The default comes back only for a key never written.
        assertEquals("", ProviderConfig.getString2("mipush_regid", "absent"));
        assertEquals("absent", ProviderConfig.getString2("never_written", "absent"));

        // A removed key is gone from the cache as well.
        ProviderConfig.putString("removed", "v");
        assertEquals("v", ProviderConfig.getString2("removed", "absent"));
        // Calls PreferenceCache.removePref by reflection, with the context and the key.
        ReflectionHelpers.callStaticMethod(Class.forName("com.cmcm.sdk.utils.PreferenceCache"), "removePref",
                ReflectionHelpers.ClassParameter.from(Context.class, app), ReflectionHelpers.ClassParameter.from(String.class, "removed"));
        assertEquals("absent", ProviderConfig.getString2("removed", "absent"));
    }

    @Test
    public void reportFailsOnServerErrorAndUnreachableHost() throws Exception {
        // A 500 response makes reportActive report false.
        StandInServer.get().route("/report/active", r -> StandInServer.Response.text(500, "down"));
        assertFalse(report());
        // Port 1 on localhost is unreachable. Clearing http.proxyHost makes the request really go
        // there instead of through the proxy.
        ReportManager.setHost("http://127.0.0.1:1");
        System.clearProperty("http.proxyHost");
        assertFalse(report());
        // Restores the proxy and host, then a 200 answer with {"ret":1} must count as success.
        StandInServer.get().useAsHttpProxy();
        ReportManager.setHost("http://push.example");
        StandInServer.get().route("/report/active", r -> StandInServer.Response.text(200, "{\"ret\":1}"));
        assertTrue(report());
    }

    private boolean report() throws Exception {
        // The array and the latch carry the result out of the callback, whatever thread it runs
        // on. The test waits up to 20 seconds and fails if the callback never comes.
        final boolean[] result = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        ReportManager.getInstance().reportActive(app, "", null, 1, ok -> {
            result[0] = ok;
            done.countDown();
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result[0];
    }
}
