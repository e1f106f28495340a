/*
 * Reports how a login ended: the account on success, or a code and message.
 */
package com.cmcm.cn.loginsdk.callback;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;

public interface LoginStateCallback {
    void onSuccess(UserInfoBean userInfo);

    void onError(int code, String msg);
}
