/*
 * Posts the accounts-SDK token login to the business server and hands the parsed reply back on the
 * main thread. The request runs on the single ThreadUtils worker, so it waits behind any queued
 * phone or device logins. The reply's code and msg fill a LoginAccountsSdkLoginBeanLogin for the
 * Listener. Any network, HTTP-status or JSON failure is wrapped in a VolleyError for the
 * ErrorListener, and exactly one of the two listeners is called per request.
 */
package com.cmcm.cn.loginsdk.commonlogin.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmcm.cn.loginsdk.util.ThreadUtils;
import com.cmcm.cn.loginsdk.util.Utils;
import com.cmcm.cn.loginsdk.volley.Response;
import com.cmcm.cn.loginsdk.volley.VolleyError;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Requests to the business server: JSON posted on the worker thread, answers on the main thread.
 */
public class LoginNetworkInterfaces {
    /**
     * volatile, so a URL set through setAccountsSdkLoginUrl is seen by the worker thread, which
     * reads it when each request starts.
     */
    private static volatile String sAccountsSdkLoginUrl = "http://business.example/sdk/login";

    /**
     * Bound to the main looper, so both listeners run on the main thread no matter which thread
     * started the request.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is neither used nor kept.
     */
    public LoginNetworkInterfaces(Context context) {
    }

    public static void setAccountsSdkLoginUrl(String url) {
        sAccountsSdkLoginUrl = url;
    }

    public void requestAccountsSdkLogin(final Response.Listener<LoginAccountsSdkLoginBeanLogin> listener,
                                        final Response.ErrorListener errorListener, final JSONObject params) {
        ThreadUtils.getThread().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(sAccountsSdkLoginUrl).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    // The body stream is closed before the reply is read, so the whole JSON body
                    // has been written by then.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(params.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    JSONObject reply = new JSONObject(Utils.getStringByBytes(Utils.getBytesByInputStream(connection.getInputStream())));
                    final LoginAccountsSdkLoginBeanLogin bean = new LoginAccountsSdkLoginBeanLogin();
                    // getInt throws when code is missing or is not a number, and that sends the
                    // request to the error listener. optString returns "" when msg is missing.
                    bean.setCode(reply.getInt("code"));
                    bean.setMsg(reply.optString("msg"));
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(bean);
                        }
                    });
                } catch (final Exception e) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            errorListener.onErrorResponse(new VolleyError(e));
                        }
                    });
                } finally {
                    // The connection is released after both success and failure. It is null only
                    // when building the URL or opening the connection failed.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
