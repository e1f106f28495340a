/*
 * Starts a cloud login through the login SDK with a token made from the login source. The work
 * runs on the ThreadUtils executor. loginNormalFromCloud is called only when the app id, token,
 * platform, app salt, callback and context are all present; otherwise nothing is sent and the
 * callback is never called.
 */
package com.zenvevan.qqlogin;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.callback.LoginStateCallback;
import com.cmcm.cn.loginsdk.login.LoginCommon;
import com.cmcm.cn.loginsdk.util.ThreadUtils;
import com.zenvevan.MainActivity;

public class QQLogin<T> implements LoginCommon<T> {

    @Override
    public void login(final Context context, final T loginSource, final String appPlat,
            final LoginStateCallback loginStateCallback) {

        // login returns at once; the checks read the static app id only when the task runs.
        ThreadUtils.getThread().execute(new Runnable() {
            @Override
            public void run() {
                // A null source gives no token, so the check below sends nothing.
                String token = loginSource == null ? null : String.valueOf(loginSource);
                if (!TextUtils.isEmpty(MainActivity.sLoginSdkAppId) && !TextUtils.isEmpty(token)
                        && !TextUtils.isEmpty(appPlat) && !TextUtils.isEmpty(LoginSDK.getAppSalt())
                        && loginStateCallback != null && context != null) {
                    LoginSDK.getInstance().loginNormalFromCloud(appPlat, token, loginStateCallback);
                }
            }
        });
    }
}
