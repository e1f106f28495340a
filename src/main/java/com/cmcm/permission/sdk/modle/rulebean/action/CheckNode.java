package com.cmcm.permission.sdk.modle.rulebean.action;

import org.json.JSONObject;

/**
 * The switch that shows the permission's state: parent_deep levels up from the located node, then
 * its child_index-th child (or its first class_name descendant); correct when its checked state is
 * correct_status or its text is correct_text.
 */
public class CheckNode implements Cloneable {
    private String className;
    private String correctText;
    private int childIndex = -1;
    private int parentDeep;
    private boolean correctStatus;

    public static CheckNode fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        CheckNode node = new CheckNode();
        node.className = Json.string(json, "class_name");
        node.correctText = Json.string(json, "correct_text");
        node.childIndex = json.optInt("child_index", -1);
        node.parentDeep = json.optInt("parent_deep", 0);
        node.correctStatus = Json.bool(json, "correct_status");
        return node;
    }

    public String getClassName() {
        return className;
    }

    public String getCorrectText() {
        return correctText;
    }

    public int getChildIndex() {
        return childIndex;
    }

    public int getParentDeep() {
        return parentDeep;
    }

    public boolean isCorrectStatus() {
        return correctStatus;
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
