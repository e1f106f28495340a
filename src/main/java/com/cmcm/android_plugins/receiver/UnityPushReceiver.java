/*
 * Handles push SDK callbacks. Notifications, pass-through messages and notification clicks all go
 * through handleReceiveMessage, which logs the message and passes its content to Unity.
 * Registration is only logged, and command results are ignored.
 */
package com.cmcm.android_plugins.receiver;

import android.content.Context;
import android.util.Log;

import com.cmcm.android_plugins.UnityUtils;
import com.cmcm.sdk.push.api.CMPushCommandMessage;
import com.cmcm.sdk.push.api.CMPushSDKMessage;
import com.cmcm.sdk.push.api.CMPushSDKReceiver;

public class UnityPushReceiver extends CMPushSDKReceiver {

    private static String TAG = "UnityPushReceiver";


    @Override
    public void onRegister(Context context, CMPushSDKMessage message) {
        // Logs the process and thread IDs to show which process and thread the callback runs on.
        Log.d(TAG, "  onRegister Process.myPid():" + android.os.Process.myPid() + "    " +
                "Process.myTid():" + android.os.Process.myTid());
        Log.d(TAG, "  onRegister  platForm : " + message.getPlatform() + " regId : " +
                message.getRegId());

    }

    @Override
    public void onReceiveNotification(Context context, CMPushSDKMessage message) {
        Log.d(TAG, " onReceiveNotification");
        handleReceiveMessage(context, message);
    }

    @Override
    public void onReceiveThroughMessage(Context context, CMPushSDKMessage message) {
        Log.d(TAG, " onReceiveThroughMessage");
        handleReceiveMessage(context, message);
    }

    @Override
    public void onCommandResult(Context context, CMPushCommandMessage message) {
    }

    @Override
    public void onNotificationClick(Context context, CMPushSDKMessage message) {
        Log.d(TAG, " onNotificationClick");
        handleReceiveMessage(context, message);
    }

    /**
     * Shared by all three message callbacks; Unity cannot tell from this call whether the message
     * was a notification, a pass-through message or a click.
     */
    public void handleReceiveMessage(Context context, CMPushSDKMessage message) {
        Log.e(TAG, "MyPushReceiver  Process.myPid():" + android.os.Process.myPid() + "    " +
                "Process.myTid():" + android.os.Process.myTid());
        String content = message.getContent();
        // The bundle size is logged as 0 when there is no bundle, so a missing bundle cannot throw
        // here.
        Log.d(TAG, " handleReceiveMessage: \n" +
                "getContent:" + content + "\n" +
                "getRegId" + ":" + message.getRegId() + "\n" +
                "getCode" + ":" + message.getCode() + "\n" +
                "getPlatform" + ":" + message.getPlatform() + "\n" +
                "getBundle().size()" + ":" + (null == message.getBundle() ? 0 : message.getBundle().size()));
        // The content string goes unchanged to the ReceivePushMessage method of the Unity object
        // InfocController.
        UnityUtils.invokeUnity("InfocController", "ReceivePushMessage", content);
    }

}
