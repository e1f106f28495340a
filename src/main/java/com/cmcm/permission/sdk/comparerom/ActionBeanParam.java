/*
 * Renders one action step as indented key:value text, appending it to a StringBuilder given at
 * construction. The Builder fills the public fields and stores clone() results for the node
 * objects. build() then calls toString(), which writes the common fields followed by the identify,
 * locate, scroll, check and operation sections in that order. The text reaches only the shared
 * buffer: toString() itself returns an empty string, so callers read the buffer they passed in.
 */
package com.cmcm.permission.sdk.comparerom;

import android.text.TextUtils;

import com.cmcm.permission.sdk.modle.rulebean.action.CheckNode;
import com.cmcm.permission.sdk.modle.rulebean.action.IdentifyNode;
import com.cmcm.permission.sdk.modle.rulebean.action.LocateNode;
import com.cmcm.permission.sdk.modle.rulebean.action.OperationNode;
import com.cmcm.permission.sdk.modle.rulebean.action.ScrollNode;

public class ActionBeanParam {

    public int id;
    public String describe;
    /**
     * The caller shares this output buffer. Each toString() call appends again, so calling it
     * twice writes the step twice.
     */
    public StringBuilder sb;
    public boolean needWaitWindow;
    public int needWaitTime;
    public boolean notNeedPerformBack;
    /**
     * Section keys use three tabs; the fields inside a section are written with four literal tabs.
     */
    private String rootSpace = "\t\t\t";
    public CheckNode checkNode;
    public LocateNode locateNode;
    public ScrollNode scrollNode;
    public OperationNode operationNode;
    public IdentifyNode identifyNode;

    public ActionBeanParam(StringBuilder s) {
        this.sb = s;
    }

    @Override
    public String toString() {
        initCommonStr();
        initIdentifyNode();
        initLocalNode();
        initScrollNode();
        initCheckNode();
        initOperationNode();
        return "";
    }

    private void initOperationNode() {
        // The section is written only when an operation node exists and its behavior text is
        // non-empty.
        if (operationNode == null || (TextUtils.isEmpty(operationNode.getBehavior()))) {
            return;
        }
        sb.append(rootSpace + "operation_node:{\n");
        sb.append("\t\t\t\tbehavior:" + operationNode.getBehavior());
        sb.append("\n" + rootSpace + "},\n");
    }

    private void initCheckNode() {
        if (checkNode != null) {
            sb.append(rootSpace + "check_node:{\n");
            if (!TextUtils.isEmpty(checkNode.getClassName())) {
                sb.append("\t\t\t\tclass_name:" + checkNode.getClassName() + ",\n");
            }
            if (!TextUtils.isEmpty(checkNode.getCorrectText())) {
                sb.append("\t\t\t\tcorrect_text:" + checkNode.getCorrectText() + ",\n");
            }
            // Once a check node exists, these three fields are always written, while class name
            // and correct text appear only when non-empty. correct_status is printed as 1 or 0,
            // not true or false.
            sb.append("\t\t\t\tchild_index:" + checkNode.getChildIndex() + ",\n");
            sb.append("\t\t\t\tparent_deep:" + checkNode.getParentDeep() + ",\n");
            sb.append("\t\t\t\tcorrect_status:" + ((checkNode.isCorrectStatus()) ? 1 : 0) + ",\n");
            sb.append("\n" + rootSpace + "},\n");
        }
    }

    private void initScrollNode() {
        if (scrollNode != null) {
            // A scroll node with an empty class name produces no section at all.
            if (!TextUtils.isEmpty(scrollNode.getClassName())) {
                sb.append(rootSpace + "scroll_node:{\n");
                sb.append("\t\t\t\tclass_name:" + scrollNode.getClassName());
                sb.append("\n" + rootSpace + "},\n");
            }
        }
    }

    /**
     * Written for every step, whichever nodes are set. The booleans print as true or false.
     */
    private void initCommonStr() {
        sb.append(rootSpace + "id:" + id + ",\n");
        sb.append(rootSpace + "describe:" + describe + ",\n");
        sb.append(rootSpace + "need_wait_window:" + needWaitWindow + ",\n");
        sb.append(rootSpace + "need_wait_time:" + needWaitTime + ",\n");
        sb.append(rootSpace + "need_perform_back:" + notNeedPerformBack + ",\n");
    }


    private void initIdentifyNode() {
        if (identifyNode == null) return;
        // A null or empty find-text list suppresses the whole identify section, allow_skip
        // included.
        if (identifyNode.getFindTextList() == null || identifyNode.getFindTextList().size() <= 0)
            return;
        sb.append(rootSpace + "identify_node:{\n");
        String value = "";
        // Joins the texts with commas and adds the last one with no trailing comma, so
        // ["a","b","c"] becomes "a,b,c".
        for (int index = 0; index < identifyNode.getFindTextList().size(); index++) {
            if (index == identifyNode.getFindTextList().size() - 1) {
                value += identifyNode.getFindTextList().get(index);
                break;
            }
            value += identifyNode.getFindTextList().get(index) + ",";
        }
        sb.append("\t\t\t\tfind_texts:" + value + ",\n");
        sb.append("\t\t\t\tallow_skip:" + identifyNode.isAllowSkip() + "\n");
        sb.append("\n" + rootSpace + "}\n");
    }

    private void initLocalNode() {
        // A locate node with no find texts still gets a section; only the find_texts line is left
        // out. idName, className, index_ and scroll_times are always written, and a null value
        // prints as "null" through string concatenation.
        if (locateNode != null) {
            sb.append(rootSpace + "locate_node:{\n");
            if (locateNode.getFindTextList() != null && locateNode.getFindTextList().size() > 0) {
                String value = "";
                for (int index = 0; index < locateNode.getFindTextList().size(); index++) {
                    if (index == locateNode.getFindTextList().size() - 1) {
                        value += locateNode.getFindTextList().get(index);
                        break;
                    }
                    value += locateNode.getFindTextList().get(index) + ",";
                }
                sb.append("\t\t\t\tfind_texts:[" + value + "],\n");
            }
            sb.append("\t\t\t\tidName:" + locateNode.getIdName() + ",\n");
            sb.append("\t\t\t\tclassName:" + locateNode.getClassName() + ",\n");
            sb.append("\t\t\t\tindex_:" + locateNode.getIndex_() + ",\n");
            sb.append("\t\t\t\tscroll_times:" + locateNode.getScroll_times() + ",\n");
            sb.append("\n" + rootSpace + "},\n");
        }
    }

    /**
     * A fluent setter chain. id, describe, the wait values and the flags are assigned directly,
     * while each node setter ignores null and otherwise stores what the node's clone() returns.
     */
    public static class Builder {
        private final ActionBeanParam actionBeanParam;

        public Builder(StringBuilder sb) {
            actionBeanParam = new ActionBeanParam(sb);
        }

        public Builder setDescribe(String describe) {
            actionBeanParam.describe = describe;
            return this;
        }

        public Builder setNeedWaitWindow(boolean needWaitWindow) {
            actionBeanParam.needWaitWindow = needWaitWindow;
            return this;
        }

        public Builder setNeedWaitTime(int time) {
            actionBeanParam.needWaitTime = time;
            return this;
        }

        public Builder setLocateNode(LocateNode locateNode) {
            if (locateNode != null) {
                // The cast needs clone() to return a LocateNode; any other type raises
                // ClassCastException here.
                actionBeanParam.locateNode = (LocateNode) locateNode.clone();
            }
            return this;
        }

        public Builder setScrollNode(ScrollNode scrollNode) {
            if (scrollNode != null) {
                actionBeanParam.scrollNode = (ScrollNode) scrollNode.clone();
            }
            return this;
        }

        public Builder setCheckNode(CheckNode checkNode) {
            if (checkNode != null) {
                actionBeanParam.checkNode = (CheckNode) checkNode.clone();
            }
            return this;
        }

        public Builder setOperationNode(OperationNode operationNode) {
            if (operationNode != null) {
                actionBeanParam.operationNode = (OperationNode) operationNode.clone();
            }
            return this;
        }

        public Builder setIdentifyNode(IdentifyNode identifyNode) {
            if (identifyNode != null) {
                actionBeanParam.identifyNode = (IdentifyNode) identifyNode.clone();
            }
            return this;
        }

        public Builder setNotNeedPerformBack(boolean notNeedPerformBack) {
            actionBeanParam.notNeedPerformBack = notNeedPerformBack;
            return this;
        }

        public Builder setId(int id) {
            actionBeanParam.id = id;
            return this;
        }

        /**
         * Returns nothing; the rendered step ends up in the StringBuilder given to the Builder
         * constructor.
         */
        public void build() {
            actionBeanParam.toString();
        }

    }
}
