package com.cmplay.kinfoc.report;

import com.cmplay.internalpush.CMPReportUtils;

/**
 * Stand-in for the analytics SDK's report manager: the background-active report is a row
 * handed to {@link CMPReportUtils}.
 */
public class KInfocReportManager {
    private static final KInfocReportManager INSTANCE = new KInfocReportManager();

    public static KInfocReportManager getInstance() {
        return INSTANCE;
    }

    public void ReportBackgroundActive() {
        CMPReportUtils.reportData("background_active", UnityInfocUtil.getExtralPublicValues());
    }
}
