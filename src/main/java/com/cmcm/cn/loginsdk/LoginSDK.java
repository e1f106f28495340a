/*
 * Holds the login SDK's process-wide settings and starts each kind of login against the login
 * server. init must run before any login, since every request builds a CloudDataProcess from the
 * stored context, and Utils reads the app id and salt from here to sign headers. Phone and device
 * logins are posted to the single ThreadUtils worker, so they run one at a time in call order,
 * while sendVerifyCode and loginNormalFromCloud run on the caller's thread. Results come back
 * through LoginStateCallback, or, for the device login, through a token callback and an account
 * callback.
 */
package com.cmcm.cn.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.callback.AccessTokenObtentionCallback;
import com.cmcm.cn.loginsdk.callback.AccountInfoCallback;

import com.cmcm.cn.loginsdk.callback.LoginStateCallback;
import com.cmcm.cn.loginsdk.login.cloud.CloudDataProcess;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.util.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry of the login SDK: the app's id and salt, the login server, and the logins.
 */
public class LoginSDK {
    /**
     * Created when the class loads, so getInstance never returns null, but mContext stays null
     * until init runs.
     */
    private static final LoginSDK sInstance = new LoginSDK();
    /**
     * volatile, so a host set on one thread is seen by other threads that read getHost.
     */
    private static volatile String sHost = "https://login.example";
    private static String sAppId = "";
    private static String sAppSalt = "";

    private Context mContext;

    public static LoginSDK getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId, String appSalt) {
        // The application context is kept instead of the caller's, so the singleton does not hold
        // an Activity alive.
        mContext = context.getApplicationContext();
        // A null id or salt becomes "", so the getters never return null and the signature strings
        // built from them never contain "null".
        sAppId = appId == null ? "" : appId;
        sAppSalt = appSalt == null ? "" : appSalt;
    }

    public Context getContext() {
        return mContext;
    }

    public static String getAppId() {
        return sAppId;
    }

    public static String getAppSalt() {
        return sAppSalt;
    }

    public static void setHost(String host) {
        sHost = host;
    }

    public static String getHost() {
        return sHost;
    }

    /**
     * Asks the server to text a code to mobile (the form the phone login sends).
     */
    public void sendVerifyCode(String mobile, String plat) {
        String body = "mobile=" + mobile + "&plat=" + plat;
        // The callback is null, so the caller is never told whether the code was sent.
        new CloudDataProcess(getContext()).procressUserInfo(CloudDataProcess.PROCRESS_SEND_CODE, plat, body, null);
    }

    /**
     * Signs in with a phone number and its code, on the worker thread.
     */
    public void doPhoneLogin(Activity activity, final String phone, final String code, final String plat,
                             final LoginStateCallback callback) {
        ThreadUtils.getThread().execute(new Runnable() {
            @Override
            public void run() {
                // The number is trimmed and prefixed with 86, so phone " 13800000000" gives
                // mobile=8613800000000; a null phone throws on the worker thread.
                String body = "mobile=86" + phone.trim() + "&code=" + code;
                new CloudDataProcess(getContext()).procressUserInfo(CloudDataProcess.PROCRESS_PHONE_LOGIN, plat, body, callback);
            }
        });
    }

    /**
     * Registers this device (plat 96) or, with a saved device access token, logs it in (95), on
     * the worker thread.
     */
    public void doDeviceRegister(final Context context, final AccessTokenObtentionCallback tokenCallback,
                                 final AccountInfoCallback accountCallback) {
        ThreadUtils.getThread().execute(new Runnable() {
            @Override
            public void run() {
                String saved = AppSaveAccountInfoUtils.getDeviceLoginAccessToken(context);
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // No saved token means a first registration with plat "96". A saved token logs in
                // again with plat "95" and is sent as token.
                String plat = TextUtils.isEmpty(saved) ? "96" : "95";
                String body = "device_id=" + androidId + (TextUtils.isEmpty(saved) ? "" : "&token=" + saved);
                new CloudDataProcess(context).procressUserInfo(CloudDataProcess.PROCRESS_DEVICE_LOGIN, plat, body,
                        new LoginStateCallback() {
                            @Override
                            public void onSuccess(UserInfoBean userInfo) {
                                // The token callback fires before the account callback, and both
                                // run on whatever thread CloudDataProcess calls back on.
                                tokenCallback.onObtention(userInfo.getAccessToken());
                                JSONObject info = new JSONObject();
                                try {
                                    info.put("open_id", userInfo.getAccountId());
                                    info.put("access_token", userInfo.getAccessToken());
                                    info.put("sso_token", userInfo.getToken());
                                } catch (JSONException e) {
                                    // A failed put is only printed, and the account callback still
                                    // receives the partly filled JSON.
                                    e.printStackTrace();
                                }
                                accountCallback.onObtention(userInfo.getAccountId(), info.toString());
                            }

                            @Override
                            public void onError(int code, String msg) {
                                // Both callbacks get the same message, and the numeric code is
                                // dropped.
                                tokenCallback.onError(msg);
                                accountCallback.onError(msg);
                            }
                        });
            }
        });
    }

    /**
     * Signs in with a third-party token on the calling thread (the request blocks).
     */
    public void loginNormalFromCloud(String plat, String token, LoginStateCallback callback) {
        // The token is sent as the whole request body.
        new CloudDataProcess(getContext()).procressUserInfo(CloudDataProcess.PROCRESS_NORMAL_USER, plat, token, callback);
    }
}
