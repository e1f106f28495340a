package com.cmcm.permission.sdk.modle.rulebean.action;

import org.json.JSONObject;

/**
 * The scrollable container searched when the located node is not on screen.
 */
public class ScrollNode implements Cloneable {
    private String className;

    public static ScrollNode fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ScrollNode node = new ScrollNode();
        node.className = Json.string(json, "class_name");
        return node;
    }

    public String getClassName() {
        return className;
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
