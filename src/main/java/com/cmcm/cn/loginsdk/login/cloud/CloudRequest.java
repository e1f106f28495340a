/*
 * Sends the SDK's HTTP calls with HttpURLConnection and reports each outcome to the one
 * CloudCallBack given at construction. Every request carries appid, sid and sig headers. POSTs are
 * form-encoded, tried a second time when no status is read, and skipped when the network is down.
 * All I/O blocks, and the callback runs on the calling thread before the method returns.
 */
package com.cmcm.cn.loginsdk.login.cloud;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.AccountUserProxy;
import com.cmcm.cn.loginsdk.util.Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CloudRequest implements IConnect {

    /**
     * Stays null when the constructor got null; each result is then discarded.
     */
    private CloudCallBack mCloudCallBack;


    @Override
    public void doPostRequest(Context context, final int event, final String url, String body,
                              String appID, final String plat) {

        // An empty url, a null context or an inactive network returns without any callback, so the
        // caller's listener is never told.
        if (TextUtils.isEmpty(url) || context == null) {
            return;
        }

        if (Utils.isNetworkActive(context)) {
            // For a bind, the stored sso_token is appended before the bytes are taken, so
            // Content-Length matches the final body.
            String postbody = postTokenForBind(context, body, event);
            byte[] b = postbody.getBytes();
            HttpURLConnection conn = null;
            int errorCode = 0;

            try {
                URL murl = new URL(url);
                byte[] result = null;

                // At most two attempts. A status of -1 means no valid response was read, so the
                // connection is dropped and, after a 2-second sleep, a new one is opened. If both
                // attempts give -1, the callback receives code -1 with the last body.
                int tryTimes = 2;

                while (tryTimes > 0) {
                    conn = (HttpURLConnection) murl.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    conn.setRequestProperty("Content-Length", String.valueOf(b.length));
                    conn.setRequestProperty("appid", appID);
                    conn.setRequestProperty("sid", Utils.getSidHeader());
                    conn.setRequestProperty("sig", Utils.getSigHeader());
                    OutputStream outStream = conn.getOutputStream();
                    outStream.write(b);
                    outStream.flush();
                    outStream.close();
                    // HttpURLConnection throws here for error statuses such as 404. Those go to
                    // the catch before errorCode is set, and are reported as event 1099 with code
                    // 0, or -1 after a repeated attempt.
                    InputStream inStream = conn.getInputStream();


                    result = Utils.getBytesByInputStream(inStream);
                    errorCode = conn.getResponseCode();
                    // retry only when no valid response code could be read
                    if (errorCode == -1) {
                        conn.disconnect();
                        SystemClock.sleep(2000);
                        tryTimes--;
                    } else {
                        break;
                    }
                }

                if (mCloudCallBack != null) {
                    mCloudCallBack.CallBackRequest(event, errorCode,
                            Utils.getStringByBytes(result), plat);
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (mCloudCallBack != null) {
                    mCloudCallBack.CallBackRequest(1099, errorCode,
                            "", plat);
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

        }

    }

    /**
     * Only EVENT_BIND_USER changes the body: "token=a&plat=b&extra=getuser" becomes
     * "...&sso_token=<stored token>". It calls getToken on the stored login account, so a bind
     * needs that account to exist.
     */
    private String postTokenForBind(Context context, String body, int event) {
        String tempBody = body;
        if (CloudDataProcess.EVENT_BIND_USER == event) {
            AccountUserProxy accountUser = AccountUserProxy.getAccountUserProxy(context);
            UserInfoBean bean = accountUser.getLoginAccount();
            String token = bean.getToken();
            String tokenBody = String.format("sso_token=%s", token);
            tempBody = tempBody + "&" + tokenBody;
        }

        return tempBody;
    }


    public CloudRequest(CloudCallBack cloudRequest) {
        if (cloudRequest != null) {
            mCloudCallBack = cloudRequest;
        }
    }
    /**
     * GET with the same headers as the POST. It reports event 1100 with the status and an empty
     * body, and reports nothing if the request throws. The response body is never read.
     */
    @Override
    public void doGetRequest(String appID, String url,
                             final UserInfoBean userInfoBean) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        HttpURLConnection conn = null;
        int errorCode = 0;

        try {
            URL murl = new URL(url);

            conn = (HttpURLConnection) murl.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("appid", appID);
            conn.setRequestProperty("sid", Utils.getSidHeader());
            conn.setRequestProperty("sig", Utils.getSigHeader());
            errorCode = conn.getResponseCode();

            if (mCloudCallBack != null) {
                mCloudCallBack.CallBackRequest(1100, errorCode, "", "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    /**
     * Like the form above, but it echoes the caller's event, and on an exception reports 1099 with
     * whatever status was read, or 0 if none was.
     */
    @Override
    public void doGetRequest(String appID, final int event, String url, UserInfoBean userInfoBean) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        HttpURLConnection conn = null;
        int errorCode = 0;

        try {
            URL murl = new URL(url);

            conn = (HttpURLConnection) murl.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("appid", appID);
            conn.setRequestProperty("sid", Utils.getSidHeader());
            conn.setRequestProperty("sig", Utils.getSigHeader());
            errorCode = conn.getResponseCode();

            if (mCloudCallBack != null) {
                mCloudCallBack.CallBackRequest(event, errorCode, "", "");
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (mCloudCallBack != null) {
                mCloudCallBack.CallBackRequest(1099, errorCode, "", "");
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    /**
     * plat is the value given to doPostRequest; the GET requests pass an empty string.
     */
    public interface CloudCallBack {
        /**
         * event is the tag given to the request, or 1099 on failure. code is the HTTP status, or 0
         * when none was read.
         */
        void CallBackRequest(int event, int code, String data, String plat);
    }
}
