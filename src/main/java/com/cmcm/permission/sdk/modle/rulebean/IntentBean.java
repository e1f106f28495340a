package com.cmcm.permission.sdk.modle.rulebean;

import com.cmcm.permission.sdk.modle.rulebean.action.Json;

import org.json.JSONObject;

/**
 * The settings page of a rule. "{pkg}" in data and extra stands for the app's package; extra is
 * "k=v;k=v".
 */
public class IntentBean {
    private String describe;
    private String packageName;
    private String action;
    private String activity;
    private String data;
    private String extra;

    public static IntentBean fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        IntentBean bean = new IntentBean();
        bean.describe = Json.string(json, "describe");
        bean.packageName = Json.string(json, "package");
        bean.action = Json.string(json, "action");
        bean.activity = Json.string(json, "activity");
        bean.data = Json.string(json, "data");
        bean.extra = Json.string(json, "extra");
        return bean;
    }

    public String getDescribe() {
        return describe;
    }

    public String getPackage() {
        return packageName;
    }

    public String getAction() {
        return action;
    }

    public String getActivity() {
        return activity;
    }

    public String getData() {
        return data;
    }

    public String getExtra() {
        return extra;
    }
}
