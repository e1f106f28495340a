/*
 * Reads the SDK master switch from a JSON file saved in the app's private "files" directory under
 * cloud_config. getSwitch returns true only when the field accessibility_super_sdk_switch equals
 * 1, or when the file cannot be used at all: a null context, a missing file, or any read or parse
 * error. Each download URL constant is paired with the file name under which that download is
 * saved.
 */
package com.cmcm.permission.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudUtil {
    /**
     * 通知拦截辅助项功能配置文件下载地址及文件名
     */
    public static final String ACCESSIBILITY_SUPER_SDK_CLOUD_CONFIG_FILE_DOWNLOAD_URL = "http://dl.cloudconfig.example/kphone/cms/notificationintercept/accessibility_super_sdk_config_file_version3.json";
    public static final String ACCESSIBILITY_SUPER_SDK_CLOUD_CONFIG_FILE_SAVE_FILE_NAME = "accessibility_super_sdk_config_file_version3.json";

    /**
     * 开关配置文件下载地址及文件名
     */
    public static final String ACCESSIBILITY_SUPER_SDK_CLOUD_SWITCH_FILE_DOWNLOAD_URL = "http://dl.cloudconfig.example/kphone/cms/notificationintercept/accessibility_super_sdk_switch_version1.json";
    public static final String ACCESSIBILITY_SUPER_SDK_CLOUD_SWITCH_FILE_SAVE_NAME = "accessibility_super_sdk_switch_version1.json";

    /**
     * 获取SDK总开关逻辑
     */
    public static boolean getSwitch(Context context) {
        InputStream response = null;

        try {
            // A null stream means a null context or no saved switch file.
            response = openFileInputStream(context, CloudUtil.ACCESSIBILITY_SUPER_SDK_CLOUD_SWITCH_FILE_SAVE_NAME);
            if (response != null) {//若云配置不存在，直接允许本地SDK弹窗
                return getSwitchFileResult(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when the file is absent or any exception occurred, so the switch defaults to on.
        return true;
    }

    /**
     * 根据Stream判断SDK总开关所对应的项
     */
    private static boolean getSwitchFileResult(InputStream response) throws IOException, JSONException {
        String result = IoUtils.readFully(response);

        JSONObject object = new JSONObject(result);

        // getInt throws JSONException if the key is missing or not numeric; getSwitch catches it
        // and returns true.
        int swt = object.getInt("accessibility_super_sdk_switch");

        // {"accessibility_super_sdk_switch":1} gives true, while 0 or 2 gives false.
        return swt == 1;
    }

    /**
     * 从data/data中根据文件名搜索
     * @return InputStream
     */
    private static InputStream openFileInputStream(Context context, String fileName) throws FileNotFoundException {
        if (context == null) {
            return null;
        }
        // Context.getDir creates the directory if needed and prefixes the name with "app_", so the
        // file is looked up at <data dir>/app_files/cloud_config/<fileName>.
        File file_path = context.getDir("files", Context.MODE_PRIVATE);
        String dirPath = file_path.getAbsolutePath() + "/cloud_config/";

        String filePath = dirPath + fileName;
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        // The caller owns the returned stream and must close it, as getSwitch does in its finally
        // block.
        return new FileInputStream(file);
    }
}
