/*
 * Parses the JSON replies relayed by CloudDataProcess and turns them into callback results for
 * login and bind, device login and access tokens, plus a check for a stored login account. Both
 * login paths apply the same gates in order. An empty body or null context ends silently; a status
 * other than 200 reports "Internet"+status; a ret other than 1 reports "Error code:"+ret; a JSON
 * shape error reports the exception. Only saveUserLoginData persists anything: it writes the raw
 * reply to SettingsWrapper and the built user to AccountUserProxy.
 */
package com.cmcm.cn.loginsdk.login.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.callback.AccessTokenObtentionCallback;
import com.cmcm.cn.loginsdk.callback.LoginStateCallback;
import com.cmcm.cn.loginsdk.newstorage.AccountUserProxy;
import com.cmcm.cn.loginsdk.util.Utils;
import com.zenvevan.settings.SettingsWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class DataHandlerCenter {


    public static void saveUserLoginData(final Context context, int event, int errorCode,
                                         String response, final String plat,
                                         LoginStateCallback stateCallback) {

        // An empty body returns with no callback, so the caller gets no answer.
        if (TextUtils.isEmpty(response)) {
            return;
        }

        if (context == null) {
            return;
        }

        // Example: status 500 gives onError(500, "Internet500").
        if (errorCode != CloudDataProcess.SERVER_SUCCESS) {
            if (stateCallback != null) {
                String msg = "Internet" + errorCode;
                stateCallback.onError(errorCode, msg);
            }
            return;
        }
        // The raw reply is stored before ret is checked, so a reply with a ret other than 1 still
        // replaces the stored JSON.
        SettingsWrapper.getInstance().setUserInfoJsonString(response);

        try {
            JSONObject object = new JSONObject(response);
            int ret = object.getInt("ret");
            boolean isError = checkResultFromSever(context, stateCallback, ret);

            if (isError) {
                return;
            }

            // Any missing object or field from here on throws JSONException and ends in
            // onError(e.hashCode(), e.toString()), so that code is not a server value.
            JSONObject data = object.getJSONObject("data");
            JSONObject extra = data.getJSONObject("extra");
            JSONObject userInfo = extra.getJSONObject("user_info");

            // A bind reply has the same shape as a login reply. For any other event a valid reply
            // is stored in settings but produces no callback.
            if (event == CloudDataProcess.EVENT_GET_USER || event == CloudDataProcess.EVENT_BIND_USER) {

                String token = data.getString("sso_token");
                String sid = data.getString("sid");
                String access_token = userInfo.getString("access_token");
                String userID = userInfo.getString("open_id");
                String userName = userInfo.getString("nickname");
                String headIconUrl = userInfo.getString("avatar");
                String gender = userInfo.getString("gender");
                String location = userInfo.getString("location");

                UserInfoBean userInfos = new UserInfoBean();
                userInfos.setAccountId(userID);
                userInfos.setToken(token);
                userInfos.setAccessToken(access_token);
                userInfos.setNickName(userName);
                userInfos.setHeadIconUrl(headIconUrl);
                userInfos.setGender(gender);
                userInfos.setLocation(location);
                userInfos.setHeadSid(sid);
                // The sig header is derived from the new sid and the plat echoed by CloudRequest.
                userInfos.setHeadSig(Utils.calNewSigHeader(sid, plat));

                // A non-numeric or null plat leaves loginType at the bean's default instead of
                // failing the login.
                try {
                    userInfos.setLoginType(Integer.parseInt(plat));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                userInfos.setLoginTime(System.currentTimeMillis());
                userInfos.setUserPackName(context.getPackageName());
                // The callback receives the user before insertUser stores it.
                if (stateCallback != null) {
                    stateCallback.onSuccess(userInfos);
                }
                AccountUserProxy.getAccountUserProxy(context).insertUser(userInfos);


            }
        } catch (JSONException e) {
            if (stateCallback != null) {
                stateCallback.onError(e.hashCode(), e.toString());
            }
            e.printStackTrace();
        }
    }

    /**
     * Returns true once it has reported an error; ret 1 is the only success. A null context
     * returns false, but both callers have already returned on a null context.
     */
    private static boolean checkResultFromSever(Context context,
                                                LoginStateCallback stateCallback,
                                                int ret) {

        if (context == null) {
            return false;
        }
        if (ret != 1) {
            if (stateCallback != null) {
                String msg = "Error code:" + ret;
                stateCallback.onError(ret, msg);
            }
            return true;
        }
        return false;

    }

    public static void processResponseAccessToken(int event, int errorCode,
                                                  String response, AccessTokenObtentionCallback
                                                          callback) {

        // An empty body or null callback returns silently. data is parsed before the status is
        // checked, so an error reply without a data object reports the exception text rather than
        // the empty message.
        if (TextUtils.isEmpty(response) || callback == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            JSONObject data = object.getJSONObject("data");
            if (event == CloudDataProcess.EVENT_GET_ACCESS_TOKEN) {
                if (errorCode == CloudDataProcess.SERVER_SUCCESS) {
                    callback.onObtention(data.getString("access_token"));
                } else {
                    callback.onError("");
                }
            }
        } catch (JSONException e) {
            callback.onError(e.toString());
        }
    }

    /**
     * A null context counts as no account; otherwise the result is true only when no login account
     * is stored.
     */
    public static boolean isNullAccount(Context context) {
        if (context == null) {
            return true;
        }

        AccountUserProxy accountUser = AccountUserProxy.getAccountUserProxy(context);
        UserInfoBean bean = accountUser.getLoginAccount();
        return bean == null;
    }

    /**
     * Applies the same gates as saveUserLoginData but stores nothing, neither the raw reply nor
     * the user. Only the token, account id and access token are set on the bean given to
     * onSuccess.
     */
    public static  void saveDeviceUserLoginData(final Context context, int event, int errorCode,
                                         String response, final String plat, LoginStateCallback callback) {
        if (TextUtils.isEmpty(response)) {
            return;
        }

        if (context == null) {
            return;
        }

        if (errorCode != CloudDataProcess.SERVER_SUCCESS) {
            if (callback != null) {
                String msg = "Internet" + errorCode;
                callback.onError(errorCode, msg);
            }
            return;
        }

        try {
            JSONObject object = new JSONObject(response);
            int ret = object.getInt("ret");
            boolean isError = checkResultFromSever(context, callback, ret);

            if (isError) {
                return;
            }

            JSONObject data = object.getJSONObject("data");
            JSONObject extra = data.getJSONObject("extra");
            JSONObject userInfo = extra.getJSONObject("user_info");

            // For any other event a valid reply produces no callback.
            if (event == CloudDataProcess.EVENT_DEVICE_USER) {
                String token = data.getString("sso_token");
                String access_token = userInfo.getString("access_token");
                String userID = userInfo.getString("open_id");

                UserInfoBean userInfos = new UserInfoBean();
                userInfos.setToken(token);
                userInfos.setAccountId(userID);
                userInfos.setAccessToken(access_token);

                if (callback != null) {
                    callback.onSuccess(userInfos);
                }
            }
        } catch (JSONException e) {
            if (callback != null) {
                callback.onError(e.hashCode(), e.toString());
            }
            e.printStackTrace();
        }
    }
}
