package com.cmcm.permission.sdk.modle.rulebean.action;

import org.json.JSONObject;

/**
 * What the action does once the node is found: "click" or "back".
 */
public class OperationNode implements Cloneable {
    private String behavior;

    public static OperationNode fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        OperationNode node = new OperationNode();
        node.behavior = Json.string(json, "behavior");
        return node;
    }

    public String getBehavior() {
        return behavior;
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
