/*
 * Classifies the current process as the main UI process or the ":service" process by its name,
 * keeping the name and type in static fields. initialize must run before isMainProcess or
 * isServiceProcess: until then the type stays -1 and both return false. The name comes from
 * /proc/<pid>/cmdline, with the ActivityManager process list as a fallback.
 */
package com.cmcm.android_plugins;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class RuntimeCheck {

    /**
     * 独立进程名称后缀
     */
    public static final String SERVICE_PROCESS = ":service";

    private static final int TYPE_UI_PROCESS = 1;
    private static final int TYPE_SERVICE_PROCESS = 2;
    private static int mProcessType = -1;
    private static String mProcessName = null;

    public static void initialize(Context context, String servicePackageName) {
        String currentProcessName = getProcessName(context);
        // The ":service" test runs first, so "com.app:service" counts as the service process.
        // "com.app", when it equals servicePackageName ignoring case, counts as the UI process.
        // Any other name, such as "com.app:push", leaves the type unchanged.
        if (currentProcessName.contains(SERVICE_PROCESS)) {
            mProcessType = TYPE_SERVICE_PROCESS;
        } else if (currentProcessName.equalsIgnoreCase(servicePackageName)) {
            mProcessType = TYPE_UI_PROCESS;
        }
    }

    public static boolean isMainProcess() {
        return mProcessType == TYPE_UI_PROCESS;
    }

    public static boolean isServiceProcess() {
        return mProcessType == TYPE_SERVICE_PROCESS;
    }

    /**
     * Returns the name of the current process.
     */
    public static String getProcessName(Context context) {
        // Only a non-empty name is cached. An empty result is not stored, so a later call tries
        // both methods again.
        if (mProcessName != null) {
            return mProcessName;
        } else {
            // 方法一：通过读取文件方式来获取进程名
            int pid = android.os.Process.myPid();
            String processName = getProcessName(pid);
            if (!TextUtils.isEmpty(processName)) {
                mProcessName = processName;
                return mProcessName;
            }
            // 方法二：api方式获取
            ActivityManager manager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses =
                    manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                if (processInfo.pid == pid) {
                    mProcessName = processInfo.processName;
                    return mProcessName;
                }
            }
            return "";
        }
    }

    private static String getProcessName(int pid) {
        FileInputStream is = null;
        String processName = null;
        try {
            String path = "/proc/" + pid + "/cmdline";
            is = new FileInputStream(path);
            byte[] buffer = new byte[2048];
            int count = is.read(buffer);
            // A single read of up to 2048 bytes. cmdline holds NUL-separated arguments, and trim()
            // strips trailing NULs because they sort below a space. Null comes back if the read
            // fails or returns no bytes.
            if (count > 0) {
                processName = new String(buffer, 0, count);
                processName = processName.trim();
            }
        } catch (IOException e) {
            // ignore
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
        return processName;
    }
}
