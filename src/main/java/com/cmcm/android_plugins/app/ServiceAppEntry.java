/*
 * Startup for the service process: keep-alive first, then the database manager, then the
 * notification manager service, all using the stored application context.
 */
package com.cmcm.android_plugins.app;

import com.cmcm.android_plugins.app.init.KeepAliveInitConfigs;
import com.cmcm.android_plugins.manager.DBManager;
import com.cmcm.android_plugins.noti.NotiHelper;

class ServiceAppEntry extends AppEntry {

    @Override
    protected void onCreate() {
        //初始化保活
        KeepAliveInitConfigs.init(getContext());

        DBManager.init(getContext());

        NotiHelper.startNotiManagerService(getContext());
    }
}
