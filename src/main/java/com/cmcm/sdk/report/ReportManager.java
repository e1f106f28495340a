/*
 * Builds the "active" and "feedback" report queries and sends each as an HTTP GET to the push
 * host. Each query starts with shared device and app fields from head(), then the report's own
 * fields, all URL-encoded; send() then queues the request on one worker thread. The worker tells
 * the listener true only for a 200 answer, and false on any other code or error.
 */
package com.cmcm.sdk.report;

import android.content.Context;

import com.cmcm.sdk.inter.OnStateListener;
import com.cmcm.sdk.utils.DeviceInfo;
import com.cmcm.sdk.utils.LogUtil;
import com.cmcm.sdk.utils.PushUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the push SDK's "active" and "feedback" reports to the push server, one at a time on its
 * own worker thread; each listener hears once whether the server answered 200.
 */
public class ReportManager {
    public static final String PUSH_VERSION = "1";
    private static final ReportManager sInstance = new ReportManager();
    /**
     * Volatile so a host set on one thread is used by the next send on any thread; reports already
     * queued keep the URL built when they were queued.
     */
    private static volatile String sHost = "http://push.example";

    /**
     * A single thread, so reports go out one by one in the order they were queued.
     */
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    public static ReportManager getInstance() {
        return sInstance;
    }

    public static void setHost(String host) {
        sHost = host;
    }

    public void reportActive(final Context context, String event, Map<String, String> ext, int action,
                             OnStateListener listener) {
        // Ext values are encoded here; the keys are used as given.
        Map<String, String> fields = encoded(ext);
        // Put after ext, so these fields replace any ext entries of the same name.
        fields.put("action", String.valueOf(action));
        fields.put("event", PushUtils.urlEncode(event == null ? "" : event));
        StringBuilder query = new StringBuilder(PushUtils.buildParams(head(context), fields));
        // The registration ids are appended to the query after the head and report fields.
        PushUtils.appendRegIds(context, query);
        send("/report/active", query.toString(), listener);
    }

    public void reportFeedback(Context context, int localId, String pushid, String msgid, String token, String pushdata,
                               int platform, Map<String, String> ext, OnStateListener listener) {
        Map<String, String> fields = encoded(ext);
        fields.put("pushid", PushUtils.urlEncode(pushid == null ? "" : pushid));
        fields.put("msgid", PushUtils.urlEncode(msgid == null ? "" : msgid));
        // The local id is sent under the name "action".
        fields.put("action", String.valueOf(localId));
        fields.put("platform", String.valueOf(platform));
        fields.put("push_through", PushUtils.urlEncode(pushdata == null ? "" : pushdata));
        // A null or empty token leaves the key out entirely.
        if (token != null && !token.isEmpty()) {
            fields.put("fcm_regid", PushUtils.urlEncode(token));
        }
        send("/report/feedback", PushUtils.buildParams(head(context), fields), listener);
    }

    private static Map<String, String> encoded(Map<String, String> ext) {
        // LinkedHashMap keeps ext entries in the caller's order ahead of the fields added later.
        Map<String, String> fields = new LinkedHashMap<>();
        if (ext != null) {
            for (Map.Entry<String, String> entry : ext.entrySet()) {
                fields.put(entry.getKey(), PushUtils.urlEncode(entry.getValue() == null ? "" : entry.getValue()));
            }
        }
        return fields;
    }

    private static Map<String, String> head(Context context) {
        // HashMap, so the order of head fields in the query is not fixed.
        Map<String, String> head = new HashMap<>();
        head.put("pkg", context.getPackageName());
        head.put("versioncode", DeviceInfo.getAppVersion(context, false));
        head.put("versionname", DeviceInfo.getAppVersion(context, true));
        head.put("osversion", DeviceInfo.getOsVersion(context));
        head.put("osname", "android");
        head.put("brand", DeviceInfo.getBrand(context));
        head.put("model", DeviceInfo.getModel(context));
        head.put("network", String.valueOf(DeviceInfo.getNetworkType2(context)));
        head.put("language", DeviceInfo.getLocale(context));
        head.put("mcc", DeviceInfo.getSimMcc(context));
        head.put("mnc", DeviceInfo.getSimMnc(context));
        head.put("timezone", DeviceInfo.getTimeZoneId());
        head.put("aid", DeviceInfo.getAndroidId(context));
        head.put("pushversion", PUSH_VERSION);
        // Values are encoded in place through each entry; null becomes "".
        for (Map.Entry<String, String> entry : head.entrySet()) {
            entry.setValue(PushUtils.urlEncode(entry.getValue() == null ? "" : entry.getValue()));
        }
        return head;
    }

    private void send(String path, String params, final OnStateListener listener) {
        // A leading '&' is removed: "&pkg=a&action=1" becomes "?pkg=a&action=1".
        final String url = sHost + path + "?" + (params.startsWith("&") ? params.substring(1) : params);
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // 15 seconds each for connecting and for reading the answer.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    // Only 200 counts; a redirect or server error gives false.
                    ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                } catch (Exception e) {
                    LogUtil.debug("report " + url + " failed: " + e);
                } finally {
                    if (connection != null) {
                        // Disconnect runs on success and failure alike.
                        connection.disconnect();
                    }
                }
                LogUtil.debug("report " + url + " -> " + ok);
                if (listener != null) {
                    // Called exactly once per send, on the worker thread, never on the caller's
                    // thread.
                    listener.OnResult(ok);
                }
            }
        });
    }
}
