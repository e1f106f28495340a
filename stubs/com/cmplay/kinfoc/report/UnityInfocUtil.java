package com.cmplay.kinfoc.report;

import android.util.Log;

/**
 * Stand-in for the analytics SDK's public values: it keeps the last ones set, sent with each
 * background-active report.
 */
public class UnityInfocUtil {
    private static volatile String sExtralPublicValues = "";

    public static void setExtralPublicValues(String values) {
        Log.i("UnityInfocUtil", "setExtralPublicValues " + values);
        sExtralPublicValues = values;
    }

    public static String getExtralPublicValues() {
        return sExtralPublicValues;
    }
}
