/*
 * Result codes of login network replies: 0 means success and -1 a network failure.
 */
package com.cmcm.cn.loginsdk.commonlogin.bean;

public class LoginNetworkErrorcode {
    public static final int ERROR_SUCCESS = 0;
    public static final int ERROR_NETWORK_FAIL = -1;
    public static final int ERROR_TARGET_USER_NOT_EXIST = 1001;
}
