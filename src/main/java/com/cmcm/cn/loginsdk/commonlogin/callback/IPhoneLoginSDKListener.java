package com.cmcm.cn.loginsdk.commonlogin.callback;

import android.app.ProgressDialog;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;

/**
 * What the phone login view tells its host.
 */
public interface IPhoneLoginSDKListener {
    void reportMobileLoginClick(byte click);

    void onLoginSuccess(UserInfoBean userInfo, ProgressDialog dialog, boolean loginSdk);

    void onLoginFail(int code, String msg);

    void onCancelLogin();
}
