package com.cmcm.cn.loginsdk.commonlogin.network;

import com.cmcm.cn.loginsdk.commonlogin.bean.LoginResponseBaseBean;

/**
 * The business server's reply to the accounts-SDK token login.
 */
public class LoginAccountsSdkLoginBeanLogin extends LoginResponseBaseBean {
}
