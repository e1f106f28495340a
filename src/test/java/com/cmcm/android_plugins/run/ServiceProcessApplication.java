package com.cmcm.android_plugins.run;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.cmcm.android_plugins.RuntimeCheck;
import com.cmcm.android_plugins.app.MainApplication;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * MainApplication as Android creates it in the ":service" process: this process is named
 * {@code <pkg>:service} before the app starts.
 */
public class ServiceProcessApplication extends MainApplication {
    @Override
    public void onCreate() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                getPackageName() + RuntimeCheck.SERVICE_PROCESS, Process.myPid(), null);
        shadowOf((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
        super.onCreate();
    }
}
