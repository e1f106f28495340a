/*
 * Holds the fields of one push (action, type, npc id, chapter id, noti id) on a lazily created
 * shared instance, and GetPushInfo turns them into a JSON object string. Every field starts as an
 * empty string, and the setters store whatever they are given, including null.
 */
package com.cmcm.android_plugins.manager;

import org.json.JSONException;
import org.json.JSONObject;

public class PushInfoManager {

    /**
     * These are the JSON keys GetPushInfo writes; they are public and not final, so reassigning
     * one changes the key in every later output.
     */
    public static String PUSH_ACTION = "action";
    public static String PHONE_TYPE = "type";
    public static String PHONE_NPCID = "npcId";
    public static String CHAPTER_ID = "chapterId";
    public static String NOTI_ID = "notiId";

    private String action;
    private String type;
    private String npcId;
    private String chapterId;
    private String notiId;
    private boolean fristLoad;
    private static volatile PushInfoManager instance = null;

    /**
     * The first call builds the instance and later calls return that same object; the public
     * constructor still allows separate instances.
     */
    public static PushInfoManager Instance() {
        if (instance == null) {
            instance = new PushInfoManager();
        }
        return instance;
    }

    public PushInfoManager() {
        action = "";
        type = "";
        npcId = "";
        chapterId = "";
        notiId = "";
        fristLoad = true;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNpcId() {
        return npcId;
    }

    public void setNpcId(String npcId) {
        this.npcId = npcId;
    }

    public String getNotiId() {
        return notiId;
    }

    public void setNotiId(String notiId) {
        this.notiId = notiId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String GetPushInfo() {
        JSONObject push_info = new JSONObject();
        try {
            // putOpt skips a null value. Action has no null guard, so a null action drops the
            // "action" key, while a null in any other field is written as "".
            push_info.putOpt(PUSH_ACTION, getAction());
            push_info.putOpt(PHONE_TYPE, getType() == null ? "" : getType());
            push_info.putOpt(PHONE_NPCID, getNpcId() == null ? "" : getNpcId());
            push_info.putOpt(CHAPTER_ID, getChapterId() == null ? "" : getChapterId());
            push_info.putOpt(NOTI_ID, getNotiId() == null ? "" : getNotiId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return push_info.toString();
    }
}
