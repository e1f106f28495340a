/*
 * A generic callback for a typed network reply: success or failure.
 */
package com.cmcm.cn.loginsdk.commonlogin.network;

public interface LoginAnumNetworkRequestCallback<T> {
    void onSuccess(T response);

    void onFail(int code, String msg);
}
