/*
 * Turns login-SDK requests into form-encoded calls against the LoginSDK host and routes the
 * replies back to callers. A public procress* method stores the caller's callback in a field,
 * picks an endpoint and event tag, and hands the body to an IConnect. That connection reports back
 * through CallBackRequest on this same object, which dispatches by event tag either to
 * DataHandlerCenter parsing or straight to the stored callback. The login and access-token
 * callbacks are single fields shared by all requests, so each new call replaces the callback that
 * any pending reply will reach. Requests run on the calling thread, except send-code, which goes
 * to the ThreadUtils executor.
 */
package com.cmcm.cn.loginsdk.login.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.callback.AccessTokenObtentionCallback;
import com.cmcm.cn.loginsdk.callback.LoginStateCallback;
import com.cmcm.cn.loginsdk.newstorage.AccountUserProxy;
import com.cmcm.cn.loginsdk.util.ThreadUtils;

public class CloudDataProcess implements CloudRequest.CloudCallBack {
    /**
     * Event tags passed with each request and echoed back in CallBackRequest. CloudRequest also
     * uses 1099 for a failed request and 1100 for the single-argument logout, so new tags must not
     * take those values.
     */
    public static final int EVENT_GET_USER = 0;
    public static final int EVENT_BIND_USER = 2;
    public static final int EVENT_GET_ACCESS_TOKEN = 1;
    public static final int EVENT_SEND_CODE = 3;
    public static final int EVENT_PHONE_USER = 4;
    public static final int EVENT_DEVICE_USER = 5;
    /**
     * Set by procressUserInfo and by the two-argument procressLogout. Read when a login, bind,
     * device, logout or failure reply arrives.
     */
    private LoginStateCallback mLoginStateCallBack;
    private AccessTokenObtentionCallback mAccessToken;
    private Context mContext;
    private IConnect mCloudRequest;
    /**
     * Process types accepted by procressUserInfo to choose which request to send; any other value
     * sends nothing.
     */
    public static final int PROCRESS_NORMAL_USER = 10;
    public static final int PROCRESS_TTG_USER = 11;
    public static final int PROCRESS_SEND_CODE = 12;
    public static final int PROCRESS_PHONE_LOGIN = 13;
    public static final int PROCRESS_DEVICE_LOGIN = 14;


    public static final int EVENT_LOGOUT = 6;

    public static final int SERVER_SUCCESS = 200;

    /**
     * With a null context no field is set, so mCloudRequest stays null and the private request
     * helpers below send nothing.
     */
    public CloudDataProcess(final Context context) {
        if (context == null) {
            return;
        }
        mContext = context;
        mCloudRequest = new CloudRequest(this);
    }

    private void handleUserInfo(final String cloudToken, String plat) {
        if (mCloudRequest != null) {
            // Body example: cloudToken "abc" with plat "7" gives "token=abc&plat=7&extra=getuser".
            // The reply is tagged EVENT_GET_USER, so CallBackRequest hands it to
            // saveUserLoginData.
            String loginUrl = LoginSDK.getHost() + "/6/cgi/third_login";
            String bodyToken = String.format("token=%s", cloudToken);
            String bodyPlat = String.format("&plat=%s", plat);
            String extra = "&extra=getuser";
            mCloudRequest.doPostRequest(mContext, EVENT_GET_USER, loginUrl, bodyToken
                    + bodyPlat + extra, LoginSDK.getAppId(), plat);
        }
    }

    private void bindUserInfo(final String cloudToken, String plat) {
        if (mCloudRequest != null) {
            // Same body as handleUserInfo, but posted to third_bind with EVENT_BIND_USER, which
            // makes CloudRequest append the stored account's sso_token. procressUserInfo calls
            // this only when a stored account exists.
            String loginUrl = LoginSDK.getHost() + "/6/cgi/third_bind";
            String bodyToken = String.format("token=%s", cloudToken);
            String bodyPlat = String.format("&plat=%s", plat);
            String extra = "&extra=getuser";
            mCloudRequest.doPostRequest(mContext, EVENT_BIND_USER,
                    loginUrl, bodyToken
                            + bodyPlat + extra, LoginSDK.getAppId(), plat);
        }
    }

    private void handleAccessToken(final String cloudToken) {
        if (mCloudRequest != null) {
            // Posts only "token=<cloudToken>" with a null plat, so the reply reaches
            // processResponseAccessToken through mAccessToken rather than the login callback.
            String loginUrl = LoginSDK.getHost() + "/6/cgi/access_token";
            String bodyToken = String.format("token=%s", cloudToken);
            mCloudRequest.doPostRequest(mContext, EVENT_GET_ACCESS_TOKEN, loginUrl,
                    bodyToken, LoginSDK.getAppId(), null);
        }
    }

    private void sendPhoneCode(final String cloudToken, final String plat) {
        // Unlike the other helpers, this posts from the ThreadUtils executor, so procressUserInfo
        // returns before the request is made. cloudToken is sent as the whole form body, and
        // CallBackRequest drops the EVENT_SEND_CODE reply, so no callback hears about it.
        ThreadUtils.getThread().execute(new Runnable() {
            @Override
            public void run() {
                if (mCloudRequest != null) {
                    String loginUrl = LoginSDK.getHost() + "/3/cgi/send_code";
                    mCloudRequest.doPostRequest(mContext, EVENT_SEND_CODE, loginUrl,
                            cloudToken, LoginSDK.getAppId(), plat);
                }
            }
        });

    }

    private void loginPhone(final String cloudToken, String plat) {
        if (mCloudRequest != null) {
            // cloudToken must already be a full form body; "&extra=getuser" is appended. The reply
            // is tagged EVENT_GET_USER, so it is parsed and stored like a third-party login.
            String loginUrl = LoginSDK.getHost() + "/3/cgi/code_login";
            String extra = "&extra=getuser";
            mCloudRequest.doPostRequest(mContext, EVENT_GET_USER,
                    loginUrl, cloudToken + extra, LoginSDK.getAppId(), plat);
        }
    }

    private void loginDevice(final String cloudToken, String plat) {
        if (mCloudRequest != null) {
            // Only plat "96" (device_register) and "95" (device_login) send a request. Any other
            // plat sends nothing and the callback is never called, and a null plat throws
            // NullPointerException here.
            if (plat.equals("96")) {
                String loginUrl = LoginSDK.getHost() + "/6/cgi/device_register";
                String extra = "&extra=getuser";
                mCloudRequest.doPostRequest(mContext, EVENT_DEVICE_USER,
                        loginUrl, cloudToken + extra, LoginSDK.getAppId(), plat);
            } else if (plat.equals("95")) {
                String loginUrl = LoginSDK.getHost() + "/6/cgi/device_login";
                String extra = "&extra=getuser";
                mCloudRequest.doPostRequest(mContext, EVENT_DEVICE_USER,
                        loginUrl, cloudToken + extra, LoginSDK.getAppId(), plat);
            }
        }
    }

    /**
     * A null bean or empty token returns before anything changes. Otherwise every stored login
     * record is cleared before the server call, so the local logout holds even if the request
     * fails. The reply is tagged 1100, which CallBackRequest has no case for, so no callback
     * fires.
     */
    public void procressLogout(final UserInfoBean userInfoBean) {

        if (userInfoBean == null) {
            return;
        }

        String token = userInfoBean.getToken();

        if (TextUtils.isEmpty(token)) {
            return;
        }

        AccountUserProxy.getAccountUserProxy(mContext).removeAllLoginMsg();

        StringBuilder url = new StringBuilder();
        url.append(LoginSDK.getHost() + "/6/cgi/logout");
        // The token goes in the query string: token "t1" gives ".../6/cgi/logout?sso_token=t1".
        url.append(String.format("?sso_token=%s", token));
        mCloudRequest.doGetRequest(LoginSDK.getAppId(), url.toString(), userInfoBean);
    }

    /**
     * Same steps as the one-argument form, but it stores callback and tags the request
     * EVENT_LOGOUT. CallBackRequest then calls onSuccess(null) once any status is read, or onError
     * through 1099 if the request throws. A null bean or empty token returns without calling
     * callback.
     */
    public void procressLogout(final UserInfoBean userInfoBean, LoginStateCallback callback) {

        if (userInfoBean == null) {
            return;
        }

        String token = userInfoBean.getToken();

        if (TextUtils.isEmpty(token)) {
            return;
        }
        mLoginStateCallBack = callback;

        AccountUserProxy.getAccountUserProxy(mContext).removeAllLoginMsg();

        StringBuilder url = new StringBuilder();
        url.append(LoginSDK.getHost() + "/6/cgi/logout");
        url.append(String.format("?sso_token=%s", token));
        mCloudRequest.doGetRequest(LoginSDK.getAppId(),EVENT_LOGOUT, url.toString(), userInfoBean);
    }

    public void procressUserInfo(int processType, final String plat, final String cloudToken,
                                 final LoginStateCallback callback) {
        mLoginStateCallBack = callback;
        switch (processType) {
            case PROCRESS_NORMAL_USER:
                handleUserInfo(cloudToken, plat);
                break;
            case PROCRESS_TTG_USER:
                // With no stored account this becomes a plain login; otherwise the third-party
                // account is bound to the stored one.
                if (DataHandlerCenter.isNullAccount(mContext)) {
                    handleUserInfo(cloudToken, plat);
                } else {
                    bindUserInfo(cloudToken, plat);
                }
                break;
            case PROCRESS_SEND_CODE:
                sendPhoneCode(cloudToken, plat);
                break;
            case PROCRESS_PHONE_LOGIN:
                loginPhone(cloudToken, plat);
                break;
            case PROCRESS_DEVICE_LOGIN:
                loginDevice(cloudToken, plat);
                break;
            default:
                break;

        }

    }

    public void procressToken(final String cloudToken, final AccessTokenObtentionCallback callback) {

        // An empty cloudToken returns without storing or calling callback.
        if (TextUtils.isEmpty(cloudToken)) {
            return;
        }
        mAccessToken = callback;
        handleAccessToken(cloudToken);
    }

    @Override
    public void CallBackRequest(int event, int code, String body, String loginType) {
        switch (event) {
            case EVENT_GET_USER:
            case EVENT_BIND_USER:
                if (mLoginStateCallBack != null) {
                    DataHandlerCenter.saveUserLoginData(mContext, event, code,
                            body, loginType, mLoginStateCallBack);
                }
                break;
            case EVENT_LOGOUT:
                if (mLoginStateCallBack != null) {
                    // Success is reported whatever status code was read, and with a null user.
                    mLoginStateCallBack.onSuccess(null);
                }
                break;
            case EVENT_GET_ACCESS_TOKEN:
                if (mAccessToken != null) {
                    DataHandlerCenter.processResponseAccessToken(event, code,
                            body, mAccessToken);
                }
                break;
            // Replies to the send-code and phone-user events end here with no callback.
            case EVENT_SEND_CODE:
                break;
            case EVENT_PHONE_USER:
                break;
            case EVENT_DEVICE_USER:
                if (mLoginStateCallBack != null) {
                    DataHandlerCenter.saveDeviceUserLoginData(mContext, event, code,
                            body, loginType, mLoginStateCallBack);
                }
                break;
            // request failed
            case 1099:
                if (mLoginStateCallBack != null) {
                    mLoginStateCallBack.onError(code, body);
                }
                break;
        }
    }

    /**
     * Returns a fixed reply with ret 1 in the same data/extra/user_info layout that
     * saveUserLoginData parses.
     */
    private String getDebugUserInfo() {
        String jsonMessage = "{\n"
                + "\t\"data\": {\n"
                + "\t\t\"sid\": \"63327b60ce8eecda\",\n"
                + "\t\t\"sso_token\": \"SSO_TOKEN_PLACEHOLDER\",\n"
                + "\t\t\"expires_in\": 1519096598,\n"
                + "\t\t\"login_type\": \"18\",\n"
                + "\t\t\"extra\": {\n"
                + "\t\t\t\"bind_info\": [{\n"
                + "\t\t\t\t\"name\": \"cmcc\",\n"
                + "\t\t\t\t\"openid\": \"13800000000\",\n"
                + "\t\t\t\t\"plat\": \"18\"\n"
                + "\t\t\t}],\n"
                + "\t\t\t\"user_info\": {\n"
                + "\t\t\t\t\"avatar\": \"\",\n"
                + "\t\t\t\t\"birthday\": \"\",\n"
                + "\t\t\t\t\"ctime\": \"1513847251\",\n"
                + "\t\t\t\t\"education\": \"0\",\n"
                + "\t\t\t\t\"email\": \"\",\n"
                + "\t\t\t\t\"mobile\": \"\",\n"
                + "\t\t\t\t\"name\": \"\",\n"
                + "\t\t\t\t\"remark\": \"\",\n"
                + "\t\t\t\t\"sign\": \"\",\n"
                + "\t\t\t\t\"access_token\": \"ACCESS_TOKEN_PLACEHOLDER\",\n"
                + "\t\t\t\t\"location\": \"\",\n"
                + "\t\t\t\t\"fullname\": \"\",\n"
                + "\t\t\t\t\"nickname\": \"user0000\",\n"
                + "\t\t\t\t\"open_id\": \"943769890899238912\",\n"
                + "\t\t\t\t\"gender\": \"0\",\n"
                + "\t\t\t\t\"has_pwd\": \"0\",\n"
                + "\t\t\t\t\"is_active\": false,\n"
                + "\t\t\t\t\"is_email\": false,\n"
                + "\t\t\t\t\"is_mobile\": false,\n"
                + "\t\t\t\t\"is_zombies\": false,\n"
                + "\t\t\t\t\"mcc\": \"0\",\n"
                + "\t\t\t\t\"profession\": \"0\"\n"
                + "\t\t\t}\n"
                + "\t\t}\n"
                + "\t},\n"
                + "\t\"ret\": 1\n"
                + "}";

        return jsonMessage;

    }
}
