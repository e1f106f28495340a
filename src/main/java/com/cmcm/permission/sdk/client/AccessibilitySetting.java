package com.cmcm.permission.sdk.client;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.permission.R;
import com.cmcm.permission.sdk.common.ApplicationContextInstance;
import com.cmcm.permission.sdk.modle.AccessibilityInternalSetting;
import com.cmcm.permission.sdk.modle.rulebean.PermissionRuleBean;
import com.cmcm.permission.sdk.rom.RomInfoManager;
import com.cmcm.permission.sdk.util.AccessibilityUtil;
import com.cmcm.permission.sdk.util.PermissionHelper;
import com.cmcm.wrapper.CMPermissionConfig;
import com.cmcm.wrapper.CMPermissionSDK;
import com.cmcm.wrapper.PermissionConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The rules of one scene for this ROM, from cm_cn_permission_rule.json (SDK dir, then the config
 * zip's dir, then assets), and the one-key screen's texts.
 */
public class AccessibilitySetting {
    public static final String RULE_FILE = "cm_cn_permission_rule.json";

    /** The scene's rules by priority; null until initSetting. */
    public List<PermissionRuleBean> mRequestPermissionRuleList;

    private AccessibilityInternalSetting mInternalSetting;
    private String mRequestEntranceFrom = "";

    private static Context context() {
        return ApplicationContextInstance.getInstance().getContext();
    }

    /**
     * Loads the rules of the matched ROM (else of the default ROM) that serve scene.
     */
    public void initSetting(int scene) throws Exception {
        mInternalSetting = new AccessibilityInternalSetting(scene);
        Context context = context();
        JSONObject file = new JSONObject(readRuleFile(context));
        JSONArray roms = file.getJSONArray("roms");
        int romId = RomInfoManager.getInstance(context).getMatchedRomId(false);
        JSONArray rules = null;
        JSONArray defaultRules = null;
        for (int i = 0; i < roms.length(); i++) {
            JSONObject rom = roms.getJSONObject(i);
            if (rom.optInt("rom_id") == romId) {
                rules = rom.optJSONArray("rules");
            }
            if (rom.optInt("rom_id") == RomInfoManager.DEFAULT_ROM_ID) {
                defaultRules = rom.optJSONArray("rules");
            }
        }
        if (rules == null) {
            rules = defaultRules;
        }
        List<PermissionRuleBean> list = new ArrayList<>();
        for (int i = 0; rules != null && i < rules.length(); i++) {
            PermissionRuleBean rule = PermissionRuleBean.fromJson(rules.getJSONObject(i));
            if (rule.isForScene(scene)) {
                list.add(rule);
            }
        }
        Collections.sort(list, new Comparator<PermissionRuleBean>() {
            @Override
            public int compare(PermissionRuleBean a, PermissionRuleBean b) {
                return a.getPriority() - b.getPriority();
            }
        });
        mRequestPermissionRuleList = list;
    }

    private static String readRuleFile(Context context) throws IOException {
        String sdkDir = AccessibilityUtil.getSdkFilePath();
        File[] files = {sdkDir == null ? null : new File(sdkDir, RULE_FILE), PermissionConfigManager.getDestFile(RULE_FILE)};
        for (File file : files) {
            if (file != null && file.exists()) {
                return readText(new FileInputStream(file));
            }
        }
        return readText(context.getAssets().open(RULE_FILE));
    }

    private static String readText(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        }
        return text.toString();
    }

    public AccessibilityInternalSetting getInternalSetting() {
        return mInternalSetting;
    }

    public String getRequestEntranceFrom() {
        return mRequestEntranceFrom;
    }

    public void setRequestEntranceFrom(String requestEntranceFrom) {
        mRequestEntranceFrom = requestEntranceFrom == null ? "" : requestEntranceFrom;
    }

    /**
     * The rules whose permission is not on yet.
     */
    public int getRiskTipCount() {
        int count = 0;
        if (mRequestPermissionRuleList != null) {
            for (PermissionRuleBean rule : mRequestPermissionRuleList) {
                if (PermissionHelper.checkPermissionStatus(context(), rule.getType(), 3) != 3) {
                    count++;
                }
            }
        }
        return count;
    }

    public String getProductName() {
        CMPermissionConfig config = CMPermissionSDK.getInstance().getConfig();
        if (config != null && !TextUtils.isEmpty(config.getAppName())) {
            return config.getAppName();
        }
        Context context = context();
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    private static String text(int id) {
        return context().getString(id);
    }

    private String text(int id, int type) {
        if (mRequestPermissionRuleList != null) {
            for (PermissionRuleBean rule : mRequestPermissionRuleList) {
                if (rule.getType() == type) {
                    return context().getString(id, rule.getTitle());
                }
            }
        }
        return "";
    }

    public String getScanProgressText() {
        return text(R.string.onekey_scan_progress_text);
    }

    public String getFixProgressText() {
        return text(R.string.onekey_fix_progress_text);
    }

    public String getProblemTitle() {
        return text(R.string.onekey_problem_title);
    }

    public String getProblemTitleManually() {
        return text(R.string.onekey_problem_title_manually);
    }

    public String getProblemButtonText() {
        return text(R.string.onekey_problem_button_text);
    }

    public String getProblemButtonTextManually() {
        return text(R.string.onekey_problem_button_text_manually);
    }

    public String getSuccessTitle() {
        return text(R.string.onekey_success_title);
    }

    public String getSuccessButtonText() {
        return text(R.string.onekey_success_button_text);
    }

    public String getFailTitle() {
        return text(R.string.onekey_fail_title);
    }

    public String getFailButtonText() {
        return text(R.string.onekey_fail_button_text);
    }

    public String getProblemSubTitle() {
        return text(R.string.onekey_problem_sub_title);
    }

    public String getProblemSubTitleManually() {
        return text(R.string.onekey_problem_sub_title_manually);
    }

    public String getSuccessSubTitle() {
        return text(R.string.onekey_success_sub_title);
    }

    public String getFailSubTitle() {
        return text(R.string.onekey_fail_sub_title);
    }

    public String getScanProgressSubText() {
        return text(R.string.onekey_scan_progress_sub_text);
    }

    public String getFixProgressSubText() {
        return text(R.string.onekey_fix_progress_sub_text);
    }

    public String getProblemItemTitleManually() {
        return text(R.string.onekey_problem_item_title_manually);
    }

    public String getSuccessAutoText(int type) {
        return text(R.string.onekey_success_auto_text, type);
    }

    public String getFailAutoText(int type) {
        return text(R.string.onekey_fail_auto_text, type);
    }

    public String getSuccessManuallyText(int type) {
        return text(R.string.onekey_success_manually_text, type);
    }

    public String getFailManuallyText(int type) {
        return text(R.string.onekey_fail_manually_text, type);
    }

    public String getManuallyGuideText(int type) {
        return text(R.string.onekey_manually_guide_text, type);
    }
}
