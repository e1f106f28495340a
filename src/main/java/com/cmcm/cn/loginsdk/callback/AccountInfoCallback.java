/*
 * Receives a device login's open id and account JSON, or its error message.
 */
package com.cmcm.cn.loginsdk.callback;

public interface AccountInfoCallback {
    void onObtention(String openId, String userInfo);

    void onError(String error);
}
