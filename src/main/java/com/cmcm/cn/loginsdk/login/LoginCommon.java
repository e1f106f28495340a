package com.cmcm.cn.loginsdk.login;

import android.content.Context;

import com.cmcm.cn.loginsdk.callback.LoginStateCallback;

/**
 * A way to sign in from what T the app holds (a third-party token, …).
 */
public interface LoginCommon<T> {
    void login(Context context, T loginSource, String appPlat, LoginStateCallback callback);
}
