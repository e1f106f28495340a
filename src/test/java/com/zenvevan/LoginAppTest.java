/*
 * Robolectric tests drive the app's login flows against StandInServer, which LoginRoutes installs
 * once for the whole class and whose request log the tests read to see what the app sent. setUp
 * runs before each test: it points LoginSDK at the server, drops cached static instances and
 * clears the request log. Network work finishes on other threads or through posted main-looper
 * tasks, so the tests poll instead of asserting at once. waitFor scans the request log,
 * waitForDeviceToken reads the saved device token, and answer idles the main looper while it
 * drains the heard queue that the callbacks fill.
 */
package com.zenvevan;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.commonlogin.PhoneLoginView;
import com.cmcm.cn.loginsdk.commonlogin.callback.IPhoneLoginSDKListener;
import com.cmcm.cn.loginsdk.commonlogin.network.LoginAccountsSdkLoginBeanLogin;
import com.cmcm.cn.loginsdk.commonlogin.network.LoginAnumNetworkController;
import com.cmcm.cn.loginsdk.commonlogin.network.LoginAnumNetworkRequestCallback;
import com.cmcm.cn.loginsdk.commonlogin.utils.UserUtils;
import com.cmcm.cn.loginsdk.newstorage.AccountUserProxy;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.newstorage.DBHelper;
import com.cmcm.loginsdk.R;
import com.zenvevan.network.AnumNetworkController;
import com.zenvevan.settings.SettingsProvider;
import com.zenvevan.settings.SettingsWrapper;
import com.umeng.socialize.view.BaseDialog;
import com.zenvevan.ui.DialogHelper;
import com.zenvevan.ui.LoginDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import standin.LoginRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone login, the device login, the accounts-SDK token login and the app layer, from the
 * login screen that Unity starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginAppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks write one string each, "success …" or "fail <code>", and the tests poll it with
     * timeouts. JUnit makes a new instance for every test, so each test starts with an empty
     * queue.
     */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // This runs once for the class, so the routes and proxy setup are shared by every test.
        LoginRoutes.install(StandInServer.get().useAsHttpProxy());
    }

    @Before
    public void setUp() throws Exception {
        LoginSDK.setHost(StandInServer.get().baseUrl());
        // These static fields outlive a single test, so nulling them makes DBHelper, the settings
        // preference and LoginAnumNetworkController build fresh instances for this test's
        // application instead of reusing the previous test's.
        ReflectionHelpers.setStaticField(DBHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(com.zenvevan.settings.Settings.class, "sPreference", null);
        ReflectionHelpers.setStaticField(LoginAnumNetworkController.class, "sInstance", null);
        // Requests logged by an earlier test could otherwise satisfy waitFor.
        StandInServer.get().clearRequests();
        // The app reads and writes settings through this provider's authority, and
        // AppInfo.getToken and the openid read below depend on it being registered.
        Robolectric.setupContentProvider(SettingsProvider.class, SettingsProvider.AUTHORITY);
    }

    /**
     * Returns the first logged request whose path equals the argument exactly. It retries up to
     * 100 times with 50 ms pauses, about 5 s, then gives null, so a caller that reads .body on a
     * timeout fails with a NullPointerException.
     */
    private StandInServer.Request waitFor(String path) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (StandInServer.Request request : StandInServer.get().requests()) {
                if (path.equals(request.path)) {
                    return request;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Waits until the saved device token is non-empty, trying up to 100 times at 50 ms, then
     * pauses another 200 ms before reading it once more. If no token ever arrives the result is
     * the empty string.
     */
    private String waitForDeviceToken() throws InterruptedException {
        for (int i = 0; i < 100 && AppSaveAccountInfoUtils.getDeviceLoginAccessToken(app).isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        return AppSaveAccountInfoUtils.getDeviceLoginAccessToken(app);
    }

    @Test
    public void screenLogsTheDeviceInAndOnTheNextStartLogsInAgain() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(waitFor("/6/cgi/device_register"));
        String access = waitForDeviceToken();
        // Only the length of the token is checked. Its value is compared with the copy kept by
        // SettingsWrapper on the next line.
        assertEquals(40, access.length());
        assertEquals(access, SettingsWrapper.getInstance().getUserDeviceToken());
        // The provider answers a read given through insert. Type 3 with an empty default selects a
        // string setting, and the value comes back as the returned Uri's last path segment.
        ContentValues read = new ContentValues();
        read.put("key_value_type_settings", 3);
        read.put("key_default_value_settings", "");
        Uri openId = app.getContentResolver().insert(SettingsProvider.getUri("user_device_openid"), read);
        assertEquals(16, openId.getLastPathSegment().length());
        assertEquals("pickmylove_official", AppInfo.getChannelId());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertEquals(Gravity.BOTTOM, ShadowDialog.getLatestDialog().getWindow().getAttributes().gravity);

        // Clearing the log ensures the device_login request found below was sent by the second
        // launch, which must reuse the saved token rather than register again.
        StandInServer.get().clearRequests();
        Robolectric.buildActivity(MainActivity.class).setup();
        StandInServer.Request again = waitFor("/6/cgi/device_login");
        assertTrue(again.body, again.body.contains("token=" + access));
    }

    @Test
    public void phoneLoginWithTheTextedCode() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppEntry.setContext(app);
        LoginSDK.getInstance().init(app, "app-1", "salt-1");
        PhoneLoginView view = new PhoneLoginView(activity);
        view.setLoginSDKListener(new IPhoneLoginSDKListener() {
            @Override
            public void reportMobileLoginClick(byte click) {
            }

            @Override
            public void onLoginSuccess(UserInfoBean userInfo, android.app.ProgressDialog dialog, boolean loginSdk) {
                heard.add("success " + userInfo.getAccountId());
            }

            @Override
            public void onLoginFail(int code, String msg) {
                heard.add("fail " + code);
            }

            @Override
            public void onCancelLogin() {
            }
        });
        activity.setContentView(view);
        Button codeButton = view.findViewById(R.id.anum_verification_code_btn);
        Button loginButton = view.findViewById(R.id.anum_login_btn);
        EditText number = view.findViewById(R.id.phone_number);
        EditText code = view.findViewById(R.id.verification_code);
        // Ten digits leave the code button disabled, while the eleven digits on the next line
        // enable it.
        number.setText("1380013800");
        assertFalse(codeButton.isEnabled());
        number.setText("13800138000");
        assertTrue(codeButton.isEnabled());
        codeButton.performClick();
        assertNotNull(waitFor("/3/cgi/send_code"));
        String texted = null;
        for (int i = 0; i < 50 && texted == null; i++) {
            Thread.sleep(50);
            // The server keys the texted code by the entered number with 86 in front. The loop
            // retries up to 50 times at 50 ms because sending happens off the test thread.
            texted = LoginRoutes.codeFor("8613800138000");
        }
        assertNotNull(texted);

        // Three digits are below the four the rules accept, so the login button stays disabled.
        code.setText("123");
        assertFalse(loginButton.isEnabled());
        // Picks a six-digit code that is certain to differ from the texted one: "111111" when the
        // texted code is "000000", else "000000". Login should then fail with 10000.
        code.setText(texted.equals("000000") ? "111111" : "000000");
        assertTrue(loginButton.isEnabled());
        loginButton.performClick();
        assertEquals("fail 10000", heard.poll(10, TimeUnit.SECONDS));
        // The error label is shown by a task posted to the main looper, so the looper must run
        // before the label is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_warn_ver_code_error).getVisibility());

        code.setText(texted);
        loginButton.performClick();
        String success = heard.poll(10, TimeUnit.SECONDS);
        // If nothing arrives within 10 s, the loop keeps running main-looper tasks with 50 ms
        // polls, up to about 5 s more, because the success callback may wait on the main looper.
        for (int i = 0; i < 100 && success == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            success = heard.poll(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(success, success.startsWith("success "));
        Thread.sleep(500);
        // Checks that the account id reported to the listener is also the one AccountUserProxy
        // stored as logged in. The 500 ms pause before it gives the save time to happen.
        assertEquals(success.substring("success ".length()), AccountUserProxy.getAccountUserProxy(app).getLoginAccount().getAccountId());
    }

    @Test
    public void numberAndCodeRules() {
        // Surrounding spaces are accepted, a leading 2 is rejected and twelve digits are rejected.
        // Codes must be 4 to 6 digits only.
        assertTrue(UserUtils.isPhoneNumberLegal(" 13800138000 "));
        assertFalse(UserUtils.isPhoneNumberLegal("23800138000"));
        assertFalse(UserUtils.isPhoneNumberLegal("138001380001"));
        assertTrue(UserUtils.isVerificationCodeLegal("1234"));
        assertTrue(UserUtils.isVerificationCodeLegal("123456"));
        assertFalse(UserUtils.isVerificationCodeLegal("1234567"));
        assertFalse(UserUtils.isVerificationCodeLegal("12a4"));
    }

    private LoginAnumNetworkRequestCallback<LoginAccountsSdkLoginBeanLogin> sdkCallback() {
        return new LoginAnumNetworkRequestCallback<LoginAccountsSdkLoginBeanLogin>() {
            @Override
            public void onSuccess(LoginAccountsSdkLoginBeanLogin response) {
                heard.add("success " + response.getMsg());
            }

            @Override
            public void onFail(int code, String msg) {
                heard.add("fail " + code);
            }
        };
    }

    /**
     * Each of up to 200 rounds runs pending main-looper tasks, then waits 50 ms on the queue,
     * about 10 s in all. On timeout it returns null, so the caller's assertEquals fails.
     */
    private String answer() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String got = heard.poll(50, TimeUnit.MILLISECONDS);
            if (got != null) {
                return got;
            }
        }
        return null;
    }

    @Test
    public void accountsSdkAndBusinessTokenLogins() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        String access = waitForDeviceToken();
        LoginAnumNetworkController controller = LoginAnumNetworkController.getInstance(app, AppInfo.getChannelId());
        controller.doSdkLogin(sdkCallback(), access);
        assertEquals("success ok", answer());
        // The SDK login body must be JSON carrying the channel id that AppInfo reports.
        assertTrue(waitFor("/sdk/login").body.contains("\"apkchannel\":\"pickmylove_official\""));

        // A blank user is stored first, so the failed login below must leave no logged-in account
        // behind.
        AccountUserProxy.getAccountUserProxy(app).insertUser(new UserInfoBean());
        controller.doSdkLogin(sdkCallback(), "unknown");
        assertEquals("fail 1001", answer());
        assertNull(AccountUserProxy.getAccountUserProxy(app).getLoginAccount());

        final List<String> business = new ArrayList<>();
        // This uses the app's own network controller rather than LoginSDK. Its Retrofit callbacks
        // are delivered on the main looper, which the loop below idles until the list fills.
        AnumNetworkController.getInstance(app).doDeviceLogin(new Callback<Map>() {
            @Override
            public void onResponse(Call<Map> call, Response<Map> response) {
                business.add(String.valueOf(response.body().get("token")));
            }

            @Override
            public void onFailure(Call<Map> call, Throwable t) {
                business.add("failure " + t);
            }
        }, access);
        for (int i = 0; i < 200 && business.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(40, business.get(0).length());

        // With the proxy host property removed, the SDK login is expected to fail with -1. The
        // finally block calls useAsHttpProxy again so later tests have the setup startServer made.
        System.clearProperty("http.proxyHost");
        try {
            controller.doSdkLogin(sdkCallback(), access);
            assertEquals("fail -1", answer());
        } finally {
            StandInServer.get().useAsHttpProxy();
        }
    }

    @Test
    public void tokenPrefersTheSavedAccountLogin() {
        AppEntry.setContext(app);
        // Starts empty, then returns the device token, and once a saved account token is written
        // through the provider it returns that token instead.
        assertEquals("", AppInfo.getToken());
        SettingsWrapper.getInstance().setDeviceAccessLoginToken("device-token");
        assertEquals("device-token", AppInfo.getToken());
        ContentValues saved = new ContentValues();
        saved.put("save_access_login_token", "account-token");
        saved.put("key_value_type_settings", 3);
        app.getContentResolver().update(SettingsProvider.getUri("save_access_login_token"), saved, null, null);
        assertEquals("account-token", AppInfo.getToken());
    }

    /**
     * A minimal BaseDialog subclass that DialogHelper can create and track by class.
     */
    public static class TipDialog extends BaseDialog {
        public TipDialog(Context context) {
            super(context);
        }
    }

    /**
     * A second activity class, so the two activities in the test below differ by class as well as
     * by instance.
     */
    public static class OtherActivity extends Activity {
    }

    @Test
    public void closingOneActivityLeavesTheSameDialogClassOfAnotherTracked() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(OtherActivity.class).setup().get();
        TipDialog kept = DialogHelper.getInstance().getDialog(second, TipDialog.class);
        DialogHelper.getInstance().getDialog(first, TipDialog.class).show();
        // Destroying the first activity must not discard the TipDialog tracked for the second. The
        // looper is idled first so that any teardown posted by destroy runs before the check.
        DialogHelper.getInstance().destroy(first);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(kept, DialogHelper.getInstance().getDialog(second, TipDialog.class));
    }
}
