/*
 * Sets up process detection and shared preferences, then picks an AppEntry for the current
 * process: MainAppEntry for the main process, ServiceAppEntry for the service process and
 * DefaultAppEntry otherwise. Every process other than the main one also sets up reporting and the
 * Unity bridge, then reports service activity.
 */
package com.cmcm.android_plugins.app;

import android.app.Application;
import android.text.TextUtils;

import com.cmcm.android_plugins.RuntimeCheck;
import com.cmcm.android_plugins.bridge.UnityInvokeBridge;
import com.cmcm.android_plugins.infoc.InfocConfigs;
import com.cmcm.android_plugins.preference.impl.Settings;

public class MainApplication extends Application {

    private static final String DEFAULT_PKG_NAME = "com.comics.pickmylove";

    /**
     * Falls back to the fixed package name when the context reports an empty one.
     */
    public String getExtraPackageName() {
        String pkgName = getApplicationContext().getPackageName();
        if (TextUtils.isEmpty(pkgName)) {
            pkgName = DEFAULT_PKG_NAME;
        }
        return pkgName;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // RuntimeCheck must be set up first, because initAppEntry and the later check both ask it
        // which process this is.
        RuntimeCheck.initialize(getApplicationContext(), getExtraPackageName());

        //初始化sp
        Settings.init(getApplicationContext());

        initAppEntry();

        // This runs after the entry's onCreate, so in the service process reporting starts after
        // keep-alive, the database and the notification service are set up.
        if (!RuntimeCheck.isMainProcess()) {
            //初始化 report
            InfocConfigs.initInfocSdk(this);
            UnityInvokeBridge.initialize(this);
            InfocConfigs.reportServiceActive();
        }
    }

    private void initAppEntry() {
        AppEntry entry;
        if (RuntimeCheck.isMainProcess()) {
            entry = new MainAppEntry();
        } else if (RuntimeCheck.isServiceProcess()) {
            entry = new ServiceAppEntry();
        } else {
            entry = new DefaultAppEntry();
        }

        entry.onCreate(this);
    }
}
