/*
 * Reads the head fields of a pass-through JSON payload into plain getters; the "msg" and
 * "callback" keys are not read here.
 */
package com.cmcm.sdk.push.bean;

import org.json.JSONObject;

/**
 * The head of a pass-through payload: {"type","pushid","msgid","cond":{…},"msg","callback"}.
 */
public class PushMessageHead {
    private String type;
    private JSONObject condJson;
    private String pushid;
    private String msgid;

    public static PushMessageHead fromJson(JSONObject json) {
        PushMessageHead head = new PushMessageHead();
        // optString gives "" for a missing key, so string getters return "" rather than null.
        head.type = json.optString("type");
        // optJSONObject gives null when "cond" is missing or not an object.
        head.condJson = json.optJSONObject("cond");
        head.pushid = json.optString("pushid");
        head.msgid = json.optString("msgid");
        return head;
    }

    public String getType() {
        return type;
    }

    /**
     * Null when the message has no conditions.
     */
    public JSONObject getCondJson() {
        return condJson;
    }

    public String getPushid() {
        return pushid;
    }

    public String getMsgid() {
        return msgid;
    }
}
