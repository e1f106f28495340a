/*
 * Prepares the reporting SDKs and reports service activity. initInfocSdk first builds the shared
 * public fields into one string via InfocBaseTracer.getPublicValues and hands it to
 * UnityInfocUtil. It then initialises the promotion SDK and reports background activity if a
 * report manager exists. reportServiceActive uses a flag persisted in Settings, so only the first
 * call ever reports true.
 */
package com.cmcm.android_plugins.infoc;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.bun.miitmdid.core.JLibrary;
import com.cmcm.android_plugins.AndroidBase;
import com.cmcm.android_plugins.RuntimeCheck;
import com.cmcm.android_plugins.preference.impl.Settings;
import com.cmcm.android_plugins.report.pickmylove_ser_act;
import com.cmplay.ChannelInfoUtils;
import com.cmplay.internalpush.CMPPromotionUtils;
import com.cmplay.kinfoc.report.KInfocReportManager;
import com.cmplay.kinfoc.report.UnityInfocUtil;

import java.util.HashMap;
import java.util.Map;

@Keep
public class InfocConfigs {

    private static final String KEY_OAID = "oaid";

    private static final String KEY_BUILD_ID = "buildid";

    private static final String KEY_OPEN_ID = "openid";

    private static final String KEY_ORIGINAL_CN = "cn";

    private static final String KEY_ORIGINAL_UUID = "ori_uuid";

    private static final String KEY_IS_FIRST_REPORT_SER_ACT = "is_first_report_ser_act";

    public static void initInfocSdk(Context context) {
        initPublicValues(context);
        CMPPromotionUtils.initPromotionSdk(context);
        if (KInfocReportManager.getInstance() != null) {
            KInfocReportManager.getInstance().ReportBackgroundActive();
        }
    }

    public static void initPublicValues(Context context) {
        // A HashMap has no stable order, so the fields in the joined string follow hash order
        // rather than the order of the put calls.
        final Map<String, String> initPublicValues = new HashMap<>();
        initPublicValues.put(KEY_ORIGINAL_CN, ChannelInfoUtils.getOriginaChannel(context));
        initPublicValues.put(KEY_ORIGINAL_UUID, AndroidBase.getImeI(context));
        initPublicValues.put(KEY_BUILD_ID, "");
        initPublicValues.put(KEY_OPEN_ID, Settings.get().getStringValue("extra_open_id",""));

        // From Android 9, WebView instances in different processes cannot share a data directory,
        // so each secondary process gets its own suffix, with "default" used when its name is
        // empty.
        if (!RuntimeCheck.isMainProcess() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = RuntimeCheck.getProcessName(context);
            WebView.setDataDirectorySuffix(TextUtils.isEmpty(processName) ? "default" : processName);
        }

        JLibrary.InitEntry(context);

        // The OAID is read only after JLibrary.InitEntry; when hasOAID is false the field is sent
        // empty.
        initPublicValues.put(KEY_OAID, AndroidBase.hasOAID(context) ? AndroidBase.getOAID() : "");

        Log.i("mj", "inco initPublicValues : " + initPublicValues.toString());

        UnityInfocUtil.setExtralPublicValues(InfocBaseTracer.getPublicValues(initPublicValues));
    }

    public static void reportServiceActive() {
        // The flag defaults to true, so the first call ever reports true after storing false, and
        // later calls report false.
        boolean isFirstReport = Settings.get().getBooleanValue(KEY_IS_FIRST_REPORT_SER_ACT,true);
        if (isFirstReport) {
            Settings.get().setBooleanValue(KEY_IS_FIRST_REPORT_SER_ACT,false);
        }
        pickmylove_ser_act.reportAll(isFirstReport);
    }
}
