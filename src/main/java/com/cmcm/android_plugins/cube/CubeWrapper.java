/*
 * Supplies the one config reader for the process, chosen in the Singleton's create:
 * LocalConfigDataImpl in the main process reads Settings directly, and RemoteCubeDataImpl in other
 * processes goes through CloudConfigDataProvider. SyncCubeConfig stores a whole section value in
 * Settings under the section name, which is where LocalConfigDataImpl reads it.
 */
package com.cmcm.android_plugins.cube;

import android.text.TextUtils;
import android.util.Log;

import com.cmcm.android_plugins.RuntimeCheck;
import com.cmcm.android_plugins.Singleton;
import com.cmcm.android_plugins.preference.impl.Settings;

public abstract class CubeWrapper implements ICubeListener {

    private static Singleton<CubeWrapper> mSingleton = new Singleton<CubeWrapper>() {
        @Override
        protected CubeWrapper create() {
            return RuntimeCheck.isMainProcess() ? new LocalConfigDataImpl() : new RemoteCubeDataImpl();
        }
    };

    public static CubeWrapper getInstance() {
        return mSingleton.get();
    }

    public void SyncCubeConfig(String section, String value) {
        Log.d("CubeWrapper", "#SyncCubeConfig: section-" + section + ",value:" + value);
        // An empty section is skipped; LocalConfigDataImpl returns the default for an empty
        // section name, so a value stored under it could never be read back.
        if (TextUtils.isEmpty(section)) {
            return;
        }
        Settings.get().setStringValue(section, value);
    }
}
