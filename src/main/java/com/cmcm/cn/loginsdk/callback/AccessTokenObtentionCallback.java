/*
 * Receives a device login's access token, or its error message instead.
 */
package com.cmcm.cn.loginsdk.callback;

public interface AccessTokenObtentionCallback {
    void onObtention(String accessToken);

    void onError(String error);
}
