/*
 * Helpers that start a service, retrying as a foreground start on Android O and above when a plain
 * start is refused, and that test whether a class name is among the running services.
 */
package com.cmcm.keepalive.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.cmcm.keepalive.ForegroundServiceProxy;

import java.util.List;

public class KeepAliveServiceUtils {

    public static boolean startService(Context context, Intent intent, boolean isForeground) {
        try {
            context.startService(intent);
            return true;
        } catch (IllegalStateException ex) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return false;
            }
            if (isForeground) {
                intent.setAction(ForegroundServiceProxy.ACTION_FOREGROUND);
                context.startForegroundService(intent);
            }
        }

        return true;
    }

    public static boolean startService(Context context, Intent intent) {
        return startService(context, intent, false);
    }

    public static boolean isServiceStartUp(Context context, String serviceClass) {
        if (TextUtils.isEmpty(serviceClass)) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 40 running services reported are searched. Each is matched by its fully
        // qualified class name.
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(40);
        if (serviceList == null || serviceList.isEmpty()) {
            return false;
        }
        boolean isStart = false;
        int maxNum = serviceList.size();
        for (int i = 0; i < maxNum; i++) {
            if (serviceClass.equals(serviceList.get(i).service.getClassName())) {
                isStart = true;
                break;
            }
        }
        return isStart;
    }
}
