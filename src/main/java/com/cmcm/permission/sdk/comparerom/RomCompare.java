/*
 * Renders a permission rule (title, type, priority, guide text, launch intent and its action
 * steps) as indented text into a StringBuilder handed to its Builder. The Builder only assigns
 * fields and returns the instance. The text is produced when toString() runs: it appends the
 * common fields, then the intent block, then the action array, and returns the whole buffer. Each
 * action entry is rendered through ActionBeanParam into its own buffer and then copied into the
 * shared one.
 */
package com.cmcm.permission.sdk.comparerom;

import com.cmcm.permission.sdk.modle.rulebean.ActionBean;
import com.cmcm.permission.sdk.modle.rulebean.IntentBean;

import java.util.List;

public class RomCompare {

    /**
     * Only the Builder constructor sets this. An instance made with new RomCompare() has a null
     * buffer, and toString() then throws NullPointerException. Each toString() call appends again
     * and returns everything the buffer holds, including any earlier text.
     */
    public StringBuilder sb;
    public String mTitle;
    public IntentBean mIntentBean;
    public List<ActionBean> mActionBeanList;
    public List<String> mGuideTextList;
    /**
     * Defaults to true, so a rule is written with checkable:1 unless the Builder turns it off.
     */
    public boolean checkable = true;
    public int mPriority;
    public int mGuideAnimationType;
    public int mType;


    @Override
    public String toString() {
        createCommonStr(sb);
        createIntentBeanStr(sb);
        createActionBeanStr(sb);
        return sb.toString();
    }


    private void createCommonStr(StringBuilder sb) {
        sb.append("\ttitle:" + mTitle + ",\n");
        sb.append("\ttype:" + mType + ",\n");
        sb.append("\tpriority:" + mPriority + ",\n");
        sb.append("\tcheckable:" + ((checkable) ? 1 : 0) + ",\n");
        sb.append("\tguide_animation_type:" + mGuideAnimationType + ",\n");
        createGuideText("\t",sb);
    }

    private void createGuideText(String rootSpace,StringBuilder sb){
        // A null or empty guide list writes no guide_text block. Otherwise each entry gets its own
        // line with three tabs and a trailing comma, so ["x","y"] gives the lines "x," and "y,".
        if(mGuideTextList == null || mGuideTextList.size() <= 0) return;

        sb.append(rootSpace + "guide_text:[\n");
        for(String tempGuideText:mGuideTextList){
            sb.append("\t\t\t" + tempGuideText + ",\n");
        }
        sb.append(rootSpace + "],\n");
    }

    private void createIntentBeanStr(StringBuilder sb) {
        // Without an intent, no intent block is written. With one, each of the six fields appears
        // only when non-null, and extra is the only line without a trailing comma.
        if(mIntentBean == null) return;
        sb.append("\t" + "intent: {\n");
        if(mIntentBean.getDescribe() != null){
            sb.append("\t\tdescribe: " + mIntentBean.getDescribe() + ",\n");
        }
        if(mIntentBean.getPackage() != null){
            sb.append("\t\tpackage: " + mIntentBean.getPackage() + ",\n");
        }
        if(mIntentBean.getAction() != null){
            sb.append("\t\taction: " + mIntentBean.getAction() + ",\n");
        }
        if(mIntentBean.getActivity() != null){
            sb.append("\t\tactivity: " + mIntentBean.getActivity() + ",\n");
        }
        if(mIntentBean.getData() != null){
            sb.append("\t\tdata: " + mIntentBean.getData() + ",\n");
        }
        if(mIntentBean.getExtra() != null){
            sb.append("\t\textra:" + mIntentBean.getExtra() + "\n");
        }
        sb.append("\t"+"}\n");
    }


    private void createActionBeanStr(StringBuilder sb) {
        if(mActionBeanList == null || mActionBeanList.size() <= 0) return;
        sb.append("\t"+"action: [\n");
        for(int index=0; index<mActionBeanList.size(); index++){
            // A fresh buffer for each step keeps ActionBeanParam's appends apart, so the step can
            // be wrapped in this entry's "{" and "}," lines.
            StringBuilder tempSb = new StringBuilder();
            sb.append("\t\t" + "{\n");
            new ActionBeanParam.Builder(tempSb)
                    .setId(mActionBeanList.get(index).getId())
                    .setDescribe(mActionBeanList.get(index).getDescribe())
                    .setNeedWaitTime(mActionBeanList.get(index).getNeedWaitTime())
                    .setNeedWaitWindow(mActionBeanList.get(index).isNeedWaitWindow())
                    .setNotNeedPerformBack(mActionBeanList.get(index).isNotNeedPerformBack())
                    .setIdentifyNode(mActionBeanList.get(index).getIdentifyNode())
                    .setLocateNode(mActionBeanList.get(index).getLocateNode())
                    .setCheckNode(mActionBeanList.get(index).getCheckNode())
                    .setOperationNode(mActionBeanList.get(index).getOperationNode())
                    .setScrollNode(mActionBeanList.get(index).getScrollNode())
                    .build();
            sb.append(tempSb);
            sb.append("\t\t" + "},\n");
        }
        // Closes the array with no trailing comma or newline; this is the last text toString()
        // writes.
        sb.append("\n" + "\t" + "]");
    }


    public static class Builder {

        private final RomCompare romCompare;

        public Builder(StringBuilder sb) {
            romCompare = new RomCompare();
            romCompare.sb = sb;
        }

        public Builder setTitle(String title) {
            romCompare.mTitle = title;
            return this;
        }

        public Builder setIntentBean(IntentBean intentBean) {
            romCompare.mIntentBean = intentBean;
            return this;
        }

        /**
         * The list is stored by reference, so changes made to it before toString() runs appear in
         * the output.
         */
        public Builder setActionBeans(List<ActionBean> actionBeans) {
            romCompare.mActionBeanList = actionBeans;
            return this;
        }

        public Builder setGuideTextList(List<String> guideTextList) {
            romCompare.mGuideTextList = guideTextList;
            return this;
        }

        public Builder setPriority(int priority) {
            romCompare.mPriority = priority;
            return this;
        }

        public Builder isCheckable(boolean checkable) {
            romCompare.checkable = checkable;
            return this;
        }

        public Builder setGuideAnimationType(int guideAnimationType) {
            romCompare.mGuideAnimationType = guideAnimationType;
            return this;
        }

        public Builder setType(int type) {
            romCompare.mType = type;
            return this;
        }

        public RomCompare build() {
            return romCompare;
        }
    }


}
