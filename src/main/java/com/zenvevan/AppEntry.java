/*
 * Holds the process-wide Context and runs device sign-in against two systems. deviceLogin asks
 * LoginSDK to register the device. Its token callback stores the account-system device token in
 * SettingsWrapper and persists it through AppSaveAccountInfoUtils, and its info callback stores
 * the open id. doDeviceLogin sends a device token to the business server through
 * AnumNetworkController and stores the token it returns, which AppInfo.getToken falls back on.
 * setContext must run first, since every path here reads the shared context.
 */
package com.zenvevan;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.callback.AccessTokenObtentionCallback;
import com.cmcm.cn.loginsdk.callback.AccountInfoCallback;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.zenvevan.network.AnumNetworkController;
import com.zenvevan.settings.SettingsWrapper;
import com.zenvevan.utils.CommonToast;
import com.umeng.commonsdk.statistics.common.MLog;

import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppEntry {
    /**
     * Shared by the static helpers here and in AppInfo and DeviceUtils callers; it stays null
     * until setContext is called.
     */
    private static Context mAppContext;

    public static Context getContext() {
        return mAppContext;
    }

    public static void setContext(Context context) {
        mAppContext = context;
    }

    public static void deviceLogin() {
        // The SDK reports the token and the account info through separate callbacks; an info error
        // is dropped, so the open id simply stays unset.
        LoginSDK.getInstance().doDeviceRegister(getContext(), new SplashAccessTokenObtentionCallback(), new AccountInfoCallback() {
            @Override
            public void onObtention(String openId, String userInfo) {
                SettingsWrapper.getInstance().setUserDeviceOpenid(openId);

            }

            @Override
            public void onError(String s) {

            }
        });
    }

    private static void doDeviceLogin(String deviceToken) {
        AnumNetworkController.getInstance(getContext()).doDeviceLogin(
                new Callback<Map>() {
                    @Override
                    public void onResponse(Call<Map> call, Response<Map> response) {
                        if (response != null && response.body() != null) {
                            // The Retrofit body arrives as a raw Map and is wrapped in a
                            // JSONObject so optString can read the token.
                            JSONObject resultObj = new JSONObject(response.body());
                            // A missing key and an empty value both count as failure, so a blank
                            // token never overwrites a stored one.
                            if (resultObj.has("token")
                                    && !TextUtils.isEmpty(resultObj.optString("token"))) {
                                SettingsWrapper.getInstance().setDeviceAccessLoginToken(resultObj.optString("token"));
                            } else {
                                if (MLog.DEBUG) {
                                    CommonToast.makeText(AppEntry.getContext(), "request business system token error", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        //登录失败的情况
                        if (response.code() != 200) {
                            // A non-200 response is reported with its HTTP code even when a body
                            // was parsed above.
                            ResponseError.report(666018, response.code(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<Map> call, Throwable t) {
                        if (MLog.DEBUG) {
                            CommonToast.makeText(AppEntry.getContext(), "request business system token error", Toast.LENGTH_SHORT).show();
                        }
                        // A transport failure has no status code, so the throwable's text is
                        // reported instead.
                        ResponseError.reportArg2(666018L, t.toString());
                    }
                }, deviceToken);

    }

    private void retryDeviceLogin(String deviceToken) {
        // With no token passed in, it falls back to the copy persisted by
        // SplashAccessTokenObtentionCallback.
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = AppSaveAccountInfoUtils.getDeviceLoginAccessToken(AppEntry.getContext());
        }
        doDeviceLogin(deviceToken);
    }

    private static class SplashAccessTokenObtentionCallback implements AccessTokenObtentionCallback {
        public SplashAccessTokenObtentionCallback() {
        }

        @Override
        public void onObtention(String deviceToken) {
            if (!TextUtils.isEmpty(deviceToken)) {
                //登录账户系统成功的情况
                SettingsWrapper.getInstance().setUserDeviceToken(deviceToken);
                // Settings always take the newest token, but the persistent copy is written only
                // when none exists yet, so it keeps the first token received.
                if (TextUtils.isEmpty(AppSaveAccountInfoUtils.getDeviceLoginAccessToken(getContext()))) {
                    AppSaveAccountInfoUtils.saveDeviceLoginAccessToken(getContext(), deviceToken);
                }
            }
        }

        @Override
        public void onError(String s) {
            // An error only shows a toast in debug builds; nothing is stored or retried.
            if (MLog.DEBUG) {
                CommonToast.makeText(getContext(), "request account system token error", Toast.LENGTH_SHORT).show();

            }
        }

    }


}
