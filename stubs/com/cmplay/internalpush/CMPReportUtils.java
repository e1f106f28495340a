package com.cmplay.internalpush;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the analytics/promotion SDK's reporter (its servers are not part of this project):
 * each row is logged and kept, as "table data", where a run can read it.
 */
public class CMPReportUtils {
    public static final List<String> reportedRows = Collections.synchronizedList(new ArrayList<String>());

    public static void reportData(String table, String data) {
        Log.i("CMPReportUtils", "reportData " + table + " " + data);
        reportedRows.add(table + " " + data);
    }
}
