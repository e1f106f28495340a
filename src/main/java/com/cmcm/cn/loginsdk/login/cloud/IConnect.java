package com.cmcm.cn.loginsdk.login.cloud;

import android.content.Context;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;

/**
 * Talks to the login server; replies go to the CloudCallBack of the implementation.
 */
public interface IConnect {
    void doPostRequest(Context context, int event, String url, String body, String appID, String plat);

    void doGetRequest(String appID, String url, UserInfoBean userInfoBean);

    void doGetRequest(String appID, int event, String url, UserInfoBean userInfoBean);
}
