package com.cmcm.permission.sdk.modle.rulebean;

import com.cmcm.permission.sdk.modle.rulebean.action.CheckNode;
import com.cmcm.permission.sdk.modle.rulebean.action.IdentifyNode;
import com.cmcm.permission.sdk.modle.rulebean.action.Json;
import com.cmcm.permission.sdk.modle.rulebean.action.LocateNode;
import com.cmcm.permission.sdk.modle.rulebean.action.OperationNode;
import com.cmcm.permission.sdk.modle.rulebean.action.ScrollNode;

import org.json.JSONObject;

/**
 * One step the auto-fix replays on a settings page.
 */
public class ActionBean {
    private int id;
    private String describe;
    private int needWaitTime;
    private boolean needWaitWindow;
    private boolean notNeedPerformBack;
    private IdentifyNode identifyNode;
    private LocateNode locateNode;
    private CheckNode checkNode;
    private OperationNode operationNode;
    private ScrollNode scrollNode;

    public static ActionBean fromJson(JSONObject json) {
        ActionBean bean = new ActionBean();
        bean.id = json.optInt("id");
        bean.describe = Json.string(json, "describe");
        bean.needWaitTime = json.optInt("need_wait_time", 0);
        bean.needWaitWindow = Json.bool(json, "need_wait_window");
        bean.notNeedPerformBack = Json.bool(json, "need_perform_back");
        bean.identifyNode = IdentifyNode.fromJson(json.optJSONObject("identify_node"));
        bean.locateNode = LocateNode.fromJson(json.optJSONObject("locate_node"));
        bean.checkNode = CheckNode.fromJson(json.optJSONObject("check_node"));
        bean.operationNode = OperationNode.fromJson(json.optJSONObject("operation_node"));
        bean.scrollNode = ScrollNode.fromJson(json.optJSONObject("scroll_node"));
        return bean;
    }

    public int getId() {
        return id;
    }

    public String getDescribe() {
        return describe;
    }

    public int getNeedWaitTime() {
        return needWaitTime;
    }

    public boolean isNeedWaitWindow() {
        return needWaitWindow;
    }

    public boolean isNotNeedPerformBack() {
        return notNeedPerformBack;
    }

    public IdentifyNode getIdentifyNode() {
        return identifyNode;
    }

    public LocateNode getLocateNode() {
        return locateNode;
    }

    public CheckNode getCheckNode() {
        return checkNode;
    }

    public OperationNode getOperationNode() {
        return operationNode;
    }

    public ScrollNode getScrollNode() {
        return scrollNode;
    }
}
