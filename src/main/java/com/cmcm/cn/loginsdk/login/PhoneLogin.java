package com.cmcm.cn.loginsdk.login;

/**
 * The phone-number login (sent through LoginSDK.doPhoneLogin).
 */
public class PhoneLogin {
}
