/*
 * Carries one signed-in account from the login server's reply to the SDK's callbacks, as plain
 * fields that each have a getter and a setter. The device login reads accountId, accessToken and
 * token from it to build the open_id, access_token and sso_token it reports.
 */
package com.cmcm.cn.loginsdk.bean;

/**
 * A signed-in account.
 */
public class UserInfoBean {
    /**
     * Reported as open_id and passed as the openId argument of AccountInfoCallback.
     */
    private String accountId;
    /**
     * Reported as sso_token by the device login. It is kept apart from accessToken.
     */
    private String token;
    /**
     * Handed to AccessTokenObtentionCallback and reported as access_token by the device login.
     */
    private String accessToken;
    private String nickName;
    private String headIconUrl;
    private String gender;
    private String location;
    private String headSid;
    private String headSig;
    private String userPackName;
    /**
     * The primitive fields default to 0 until they are set, so an unset login type or login time
     * reads as 0.
     */
    private int loginType;
    private long loginTime;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getHeadSid() {
        return headSid;
    }

    public void setHeadSid(String headSid) {
        this.headSid = headSid;
    }

    public String getHeadSig() {
        return headSig;
    }

    public void setHeadSig(String headSig) {
        this.headSig = headSig;
    }

    public String getUserPackName() {
        return userPackName;
    }

    public void setUserPackName(String userPackName) {
        this.userPackName = userPackName;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
}
