package com.cmcm.permission.sdk.modle.rulebean.action;

import org.json.JSONObject;

import java.util.List;

/**
 * The node the action works on: by text, by view id name, or the index_-th node of className;
 * the page is scrolled up to scroll_times to find it.
 */
public class LocateNode implements Cloneable {
    private List<String> findTextList;
    private String idName;
    private String className;
    private int index_;
    private int scroll_times;

    public static LocateNode fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        LocateNode node = new LocateNode();
        node.findTextList = Json.strings(json.optJSONArray("find_texts"));
        node.idName = Json.string(json, "idName");
        node.className = Json.string(json, "className");
        node.index_ = json.optInt("index_", 0);
        node.scroll_times = json.optInt("scroll_times", 0);
        return node;
    }

    public List<String> getFindTextList() {
        return findTextList;
    }

    public String getIdName() {
        return idName;
    }

    public String getClassName() {
        return className;
    }

    public int getIndex_() {
        return index_;
    }

    public int getScroll_times() {
        return scroll_times;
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
