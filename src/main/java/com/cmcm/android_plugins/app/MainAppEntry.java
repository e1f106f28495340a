/*
 * Startup work for the main process. It starts the resident background service, then sets up the
 * ad SDK, the wake-up SDK, the permission SDK and the push SDK in that order, and finally the
 * notification manager. Each step uses the application context that AppEntry stored just before
 * calling onCreate().
 */
package com.cmcm.android_plugins.app;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.cmcm.android_plugins.R;
import com.cmcm.android_plugins.getui.activity.GeTuiActivity;
import com.cmcm.android_plugins.getui.provider.GeTuiProvider;
import com.cmcm.android_plugins.getui.service.GeTuiService;
import com.cmcm.android_plugins.noti.client.NotiManager;
import com.cmcm.android_plugins.permission.RuntimePermissionGuideView;
import com.cmcm.android_plugins.receiver.UnityPushReceiver;
import com.cmcm.android_plugins.service.BackgroundResidentService;
import com.cmcm.wrapper.CMPermissionConfig;
import com.cmcm.wrapper.CMPermissionSDK;
import com.cmcm.sdk.push.PushUtil;
import com.cmcm.sdk.push.api.CMPushSDK;
import com.sdk.plus.WusManager;

class MainAppEntry extends AppEntry {

    @Override
    protected void onCreate() {
        BackgroundResidentService.startBackgroundService(getContext());

        initTTAD();

        initWakeUpSdk();

        initPermissionSdk();

        initPushSdk();

        //消息通知
        NotiManager.getInstance().init(getContext());
    }

    /**
     * The ad config turns off the texture view, multi-process support, notifications and debug,
     * and allows pages on the lock screen; directDownloadNetworkType receives two network type
     * codes as given.
     */
    private void initTTAD() {
        TTAdConfig config = new TTAdConfig.Builder()
                .appId("YOUR_TT_APP_ID")
                .useTextureView(false)
                .appName("恋恋花名册")
                .titleBarTheme(1)
                .allowShowNotify(false)
                .allowShowPageWhenScreenLock(true)
                .debug(false)
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(false)
                .build();
        TTAdSdk.init(getContext(), config);
    }

    /**
     * The three GeTui component classes are registered before init; a failure in init is printed
     * and swallowed so startup continues with the next SDK.
     */
    private void initWakeUpSdk() {
        WusManager.getInstance().registerUserActivity(GeTuiActivity.class);
        WusManager.getInstance().registerUserService(GeTuiService.class);
        WusManager.getInstance().registerProvider(GeTuiProvider.class);

        try {
            WusManager.getInstance().init(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Permission settings come from a zip at the configured URL; the app name and the small
     * notification icon come from resources, and RuntimePermissionGuideView is handed over as the
     * runtime view class.
     */
    private void initPermissionSdk() {
        CMPermissionConfig config = new CMPermissionConfig.Builder()
                .setWrapperMode(CMPermissionConfig.ConfigWrapperMode.ZIP)
                .setConfigZipUrl("http://downloads.example/resources/permission_configs_v3.zip")
                .appName(getString(R.string.app_name))
                .appIcon(R.mipmap.ic_noti_small)
                .runtimeViewCls(RuntimePermissionGuideView.class)
                .build();

        CMPermissionSDK.getInstance().initialize(getContext(), config);
    }

    /**
     * Push messages are wired to UnityPushReceiver by class name. The platform is picked from the
     * device manufacturer, and the same name is used both to fetch the PushUtil instance and to
     * register. Failures there are only printed, and initAutoPoster still runs on the no-argument
     * instance.
     */
    private void initPushSdk() {
        CMPushSDK.init(getContext(), UnityPushReceiver.class.getName());
        String platform = CMPushSDK.getPlatformByManufacturer();
        try {
            PushUtil.getInstance(platform).initialize(getContext());
            PushUtil.getInstance(platform).register(platform);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PushUtil.getInstance().initAutoPoster(getContext());
    }
}
