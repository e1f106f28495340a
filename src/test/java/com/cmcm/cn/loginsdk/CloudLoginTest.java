/*
 * Drives the login SDK under Robolectric against StandInServer. A QQ sign-in stores a logged-in
 * row and a settings entry. The stored token is then exchanged for an access token, and logout
 * clears the row. The tests also check how DataHandlerCenter turns HTTP status and ret codes into
 * callback errors, that a TTG sign-in binds to the stored account, and XiaoMiUtils' code flow.
 * Every async result lands in the shared heard queue, which next() polls, so each test reads
 * results in the order the callbacks fire.
 */
package com.cmcm.cn.loginsdk;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.callback.AccessTokenObtentionCallback;
import com.cmcm.cn.loginsdk.callback.LoginStateCallback;
import com.cmcm.cn.loginsdk.login.cloud.CloudDataProcess;
import com.cmcm.cn.loginsdk.login.cloud.DataHandlerCenter;
import com.cmcm.cn.loginsdk.newstorage.AccountUserProxy;
import com.cmcm.cn.loginsdk.newstorage.DBHelper;
import com.cmcm.cn.loginsdk.xiaomi.XiaoMiUtils;
import com.zenvevan.AppEntry;
import com.zenvevan.MainActivity;
import com.zenvevan.qqlogin.QQLogin;
import com.zenvevan.settings.SettingsProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.LoginRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Cloud sign-in, access token and logout, and the Xiaomi OAuth code, against the stand-in
 * login server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds callback results in arrival order: a UserInfoBean on success, or a string for a null
     * success or an error, so tests can compare exact text.
     */
    private final BlockingQueue<Object> heard = new LinkedBlockingQueue<>();

    private final LoginStateCallback callback = new LoginStateCallback() {
        @Override
        public void onSuccess(UserInfoBean userInfo) {
            // A null user becomes the marker "success null", which logout is expected to produce.
            heard.add(userInfo == null ? "success null" : userInfo);
        }

        @Override
        public void onError(int code, String msg) {
            // Errors become "error <code> <msg>"; for example, ret 7 gives "error 7 Error code:7".
            heard.add("error " + code + " " + msg);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        // Installs the login routes once per class and uses the server as the HTTP proxy;
        // replyRules clears http.proxyHost and restores the proxy in its finally block.
        LoginRoutes.install(StandInServer.get().useAsHttpProxy());
    }

    @Before
    public void setUp() throws Exception {
        // Sends SDK requests to the server; the app id "app-1" is later checked in the sign-in
        // request's appid header.
        LoginSDK.setHost(StandInServer.get().baseUrl());
        LoginSDK.getInstance().init(app, "app-1", "salt-1");
        AppEntry.setContext(app);
        MainActivity.sLoginSdkAppId = "app-1";
        // The account store's helper is process-wide; each test starts from a new app's database.
        ReflectionHelpers.setStaticField(DBHelper.class, "sInstance", null);
        // Registers SettingsProvider so the test can read the stored user_info_json through the
        // content resolver.
        Robolectric.setupContentProvider(SettingsProvider.class, SettingsProvider.AUTHORITY);
    }

    private Object next() throws InterruptedException {
        // Returns null if nothing arrives within ten seconds, so a missing callback fails an
        // assertion instead of hanging the test.
        return heard.poll(10, TimeUnit.SECONDS);
    }

    /** onSuccess comes before the row is stored; waits for it. */
    private void waitForLoginRows(int count) throws InterruptedException {
        // Tries up to 100 times, 50 ms apart, for about five seconds; on timeout it returns
        // quietly and the caller's own count assertion reports the failure.
        for (int i = 0; i < 100; i++) {
            try (Cursor rows = loginRows()) {
                if (rows.getCount() == count) {
                    return;
                }
            }
            Thread.sleep(50);
        }
    }

    private Cursor loginRows() {
        // Counts only rows with login = '1'; their token column holds Base64 text, which the first
        // test decodes.
        return DBHelper.getDBHelper(app).getReadableDatabase().rawQuery("SELECT token FROM userinfo WHERE login = '1'", null);
    }

    @Test
    public void thirdPartySignInTokenAndLogout() throws Exception {
        new QQLogin<String>().login(app, "qq-token", "18", callback);
        UserInfoBean user = (UserInfoBean) next();
        assertEquals(16, user.getAccountId().length());
        waitForLoginRows(1);
        try (Cursor rows = loginRows()) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            // Decoding with flags 0 must give back the token that onSuccess delivered.
            assertEquals(user.getToken(), new String(android.util.Base64.decode(rows.getString(0), 0)));
        }
        // The last recorded request is the sign-in, since waiting for rows sends no requests.
        StandInServer.Request signIn = StandInServer.get().requests().get(StandInServer.get().requests().size() - 1);
        assertEquals("app-1", signIn.headers.get("appid"));

        ContentValues read = new ContentValues();
        // Reading goes through insert: with value type 3 and an empty default, the returned Uri's
        // last segment holds the stored JSON text.
        read.put("key_value_type_settings", 3);
        read.put("key_default_value_settings", "");
        Uri stored = app.getContentResolver().insert(SettingsProvider.getUri("user_info_json"), read);
        assertTrue(stored.getLastPathSegment().contains("\"open_id\":\"" + user.getAccountId() + "\""));

        final BlockingQueue<String> token = new LinkedBlockingQueue<>();
        // Both callbacks feed the token queue, so a failure arrives as "error ..." and fails the
        // equality check instead of timing out.
        new CloudDataProcess(app).procressToken(user.getToken(), new AccessTokenObtentionCallback() {
            @Override
            public void onObtention(String accessToken) {
                token.add(accessToken);
            }

            @Override
            public void onError(String error) {
                token.add("error " + error);
            }
        });
        assertEquals(user.getAccessToken(), token.poll(10, TimeUnit.SECONDS));

        // Logout must report success with a null user, remove the logged-in row and send the
        // logout path last.
        new CloudDataProcess(app).procressLogout(user, callback);
        assertEquals("success null", next());
        try (Cursor rows = loginRows()) {
            assertEquals(0, rows.getCount());
        }
        assertEquals("/6/cgi/logout", StandInServer.get().requests().get(StandInServer.get().requests().size() - 1).path);
    }

    @Test
    public void ttgSignInWithAStoredAccountIsBoundToIt() throws Exception {
        new QQLogin<String>().login(app, "qq-token", "18", callback);
        UserInfoBean stored = (UserInfoBean) next();
        waitForLoginRows(1);

        // With a stored login, the TTG path calls third_bind and ends the request body with the
        // stored token as sso_token.
        new CloudDataProcess(app).procressUserInfo(CloudDataProcess.PROCRESS_TTG_USER, "18", "ttg-token", callback);
        assertTrue(next() instanceof UserInfoBean);
        StandInServer.Request bind = StandInServer.get().requests().get(StandInServer.get().requests().size() - 1);
        assertEquals("/6/cgi/third_bind", bind.path);
        assertTrue(bind.body, bind.body.endsWith("&sso_token=" + stored.getToken()));
    }

    @Test
    public void replyRules() throws Exception {
        // A non-200 status becomes the error code, with the message "Internet" followed by the
        // status.
        DataHandlerCenter.saveUserLoginData(app, CloudDataProcess.EVENT_GET_USER, 500, "{}", "18", callback);
        assertEquals("error 500 Internet500", next());
        // A 200 reply whose ret is not 1 reports that ret as the code.
        DataHandlerCenter.saveUserLoginData(app, CloudDataProcess.EVENT_GET_USER, 200, "{\"ret\":7}", "18", callback);
        assertEquals("error 7 Error code:7", next());
        // ret 1 with a data object succeeds, and the result's text mentions user_info.
        DataHandlerCenter.saveUserLoginData(app, CloudDataProcess.EVENT_GET_USER, 200, "{\"ret\":1,\"data\":{\"extra\":{}}}", "18", callback);
        assertTrue(String.valueOf(next()).contains("user_info"));

        // Port 1 on loopback refuses the connection; with the proxy cleared the request goes there
        // directly and fails with code 0.
        LoginSDK.setHost("http://127.0.0.1:1");
        System.clearProperty("http.proxyHost");
        try {
            LoginSDK.getInstance().loginNormalFromCloud("18", "t", callback);
            assertTrue(String.valueOf(next()).startsWith("error 0 "));
        } finally {
            // Restores the proxy so later tests in the same process still reach the server.
            StandInServer.get().useAsHttpProxy();
        }
    }

    @Test
    public void xiaomiCodeOrItsFailure() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BlockingQueue<String> codes = new LinkedBlockingQueue<>();
        XiaoMiUtils.LoginXiaoMiCallBack xiaomi = new XiaoMiUtils.LoginXiaoMiCallBack() {
            @Override
            public void FailedLoginCode(String error) {
                codes.add("failed " + error);
            }

            @Override
            public void SucuessLoginCode(String code) {
                codes.add("code " + code);
            }
        };
        // The first call runs on its own thread while the test waits up to five seconds; a success
        // carries 40 lowercase hex digits.
        new Thread(() -> XiaoMiUtils.getInstance().getCode(activity, 2882303761517L, "http://redirect.example/cb", xiaomi)).start();
        assertTrue(codes.poll(5, TimeUnit.SECONDS).matches("code [0-9a-f]{40}"));
        // App id 0 fails at once: the message is already queued when poll runs without a timeout,
        // and nothing else follows it.
        XiaoMiUtils.getInstance().getCode(activity, 0, "http://redirect.example/cb", xiaomi);
        assertEquals("failed invalid app id 0", codes.poll());
        assertNull(codes.poll());
    }
}
