package com.cmcm.permission.sdk.modle.rulebean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.permission.sdk.modle.rulebean.action.Json;
import com.cmcm.permission.sdk.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One permission of a ROM's rule file: its page and the steps that turn it on. A rule without an
 * "action" key is fixed by hand.
 */
public class PermissionRuleBean {
    private static final String PKG_PLACEHOLDER = "{pkg}";

    private String title;
    private int type;
    private int priority;
    private boolean checkable = true;
    private int guideAnimationType;
    private List<String> guideTextList;
    private IntentBean intentBean;
    private List<ActionBean> actionBeanList;
    private List<Integer> scenes;

    public static PermissionRuleBean fromJson(JSONObject json) {
        PermissionRuleBean bean = new PermissionRuleBean();
        bean.title = Json.string(json, "title");
        bean.type = json.optInt("type");
        bean.priority = json.optInt("priority");
        bean.checkable = !json.has("checkable") || Json.bool(json, "checkable");
        bean.guideAnimationType = json.optInt("guide_animation_type");
        bean.guideTextList = Json.strings(json.optJSONArray("guide_text"));
        bean.intentBean = IntentBean.fromJson(json.optJSONObject("intent"));
        JSONArray actions = json.optJSONArray("action");
        if (actions != null) {
            bean.actionBeanList = new ArrayList<>();
            for (int i = 0; i < actions.length(); i++) {
                bean.actionBeanList.add(ActionBean.fromJson(actions.optJSONObject(i)));
            }
        }
        JSONArray sceneArray = json.optJSONArray("scenes");
        if (sceneArray != null) {
            bean.scenes = new ArrayList<>();
            for (int i = 0; i < sceneArray.length(); i++) {
                bean.scenes.add(sceneArray.optInt(i));
            }
        }
        return bean;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public boolean getCheckable() {
        return checkable;
    }

    public int getGuideAnimationType() {
        return guideAnimationType;
    }

    public List<String> getGuideTextList() {
        return guideTextList;
    }

    public IntentBean getIntentBean() {
        return intentBean;
    }

    /**
     * Null for a rule fixed by hand.
     */
    public List<ActionBean> getActionBeanList() {
        return actionBeanList;
    }

    /**
     * True for a rule with no scene list, or one that holds scene.
     */
    public boolean isForScene(int scene) {
        return scenes == null || scenes.contains(scene);
    }

    /**
     * Opens the rule's settings page; false when it cannot be opened.
     */
    public boolean jumpToPermissionPage(Context context) {
        if (context == null || intentBean == null) {
            return false;
        }
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(intentBean.getAction())) {
            intent.setAction(intentBean.getAction());
        }
        if (!TextUtils.isEmpty(intentBean.getPackage()) && !TextUtils.isEmpty(intentBean.getActivity())) {
            intent.setClassName(intentBean.getPackage(), intentBean.getActivity());
        } else if (!TextUtils.isEmpty(intentBean.getPackage())) {
            intent.setPackage(intentBean.getPackage());
        }
        if (!TextUtils.isEmpty(intentBean.getData())) {
            intent.setData(Uri.parse(intentBean.getData().replace(PKG_PLACEHOLDER, pkg)));
        }
        if (!TextUtils.isEmpty(intentBean.getExtra())) {
            for (String pair : intentBean.getExtra().split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1).replace(PKG_PLACEHOLDER, pkg));
                }
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return CommonUtils.startActivity(context, intent);
    }
}
