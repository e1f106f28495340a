package com.cmcm.permission.sdk.modle.rulebean.action;

import org.json.JSONObject;

import java.util.List;

/**
 * Texts that tell the action's page is showing; allow_skip lets the action pass without them.
 */
public class IdentifyNode implements Cloneable {
    private List<String> findTextList;
    private boolean allowSkip;

    public static IdentifyNode fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        IdentifyNode node = new IdentifyNode();
        node.findTextList = Json.strings(json.optJSONArray("find_texts"));
        node.allowSkip = Json.bool(json, "allow_skip");
        return node;
    }

    public List<String> getFindTextList() {
        return findTextList;
    }

    public boolean isAllowSkip() {
        return allowSkip;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
