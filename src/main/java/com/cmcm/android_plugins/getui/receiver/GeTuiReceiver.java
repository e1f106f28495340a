/*
 * Handles callbacks from the com.sdk.plus SDK. Wake events are only logged at error level. When a
 * client id arrives, the background resident service is started with the application context from
 * AppEntry, and the id itself is not used.
 */
package com.cmcm.android_plugins.getui.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cmcm.android_plugins.app.AppEntry;
import com.cmcm.android_plugins.service.BackgroundResidentService;
import com.sdk.plus.WakedResultReceiver;
import com.sdk.plus.WakedType;

public class GeTuiReceiver extends WakedResultReceiver {

    @Override
    public void onWaked(WakedType wakedType, Context context, Intent intent) {
        Log.e("MyWakedReciver", "MyWakedReciver : " + wakedType);
    }

    @Override
    public void onReceivedCid(String cid) {
        BackgroundResidentService.startBackgroundService(AppEntry.getContext());
    }
}
