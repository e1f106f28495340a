/*
 * Turns push broadcasts into typed callbacks for the app. onReceive reads the Parcelable in extra
 * "message": command results carry a CMPushCommandMessage, all other actions a CMPushSDKMessage. A
 * subclass implements the five callbacks and is registered for these actions; a broadcast with no
 * message, or an unknown action, calls nothing.
 */
package com.cmcm.sdk.push.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's receiver of push events; the SDK broadcasts each with its action and the
 * message in extra "message".
 */
public abstract class CMPushSDKReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_REGISTER = "com.cm.push.sdk.RECEIVE_REGISTER";
    public static final String ACTION_RECEIVE_NOTIFICATION = "com.cm.push.sdk.RECEIVE_NOTIFICATION";
    public static final String ACTION_RECEIVE_THROUGH_MESSAGE = "com.cm.push.sdk.RECEIVE_THROUGH_MESSAGE";
    public static final String ACTION_NOTIFICATION_CLICK = "com.cm.push.sdk.NOTIFICATION_CLICK";
    public static final String ACTION_RECEIVE_COMMAND_RESULT = "com.cm.push.sdk.RECEIVE_COMMAND_RESULT";
    /**
     * One key for both message types; which type it holds depends on the action.
     */
    public static final String EXTRA_MESSAGE = "message";

    public CMPushSDKReceiver() {
    }

    public abstract void onRegister(Context context, CMPushSDKMessage message);

    public abstract void onReceiveNotification(Context context, CMPushSDKMessage message);

    public abstract void onReceiveThroughMessage(Context context, CMPushSDKMessage message);

    public abstract void onNotificationClick(Context context, CMPushSDKMessage message);

    public abstract void onCommandResult(Context context, CMPushCommandMessage message);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked first because this action carries a CMPushCommandMessage, not a
        // CMPushSDKMessage.
        if (ACTION_RECEIVE_COMMAND_RESULT.equals(action)) {
            CMPushCommandMessage result = intent.getParcelableExtra(EXTRA_MESSAGE);
            if (result != null) {
                onCommandResult(context, result);
            }
            // Returns either way, so a command result without its message falls through to
            // nothing.
            return;
        }
        CMPushSDKMessage message = intent.getParcelableExtra(EXTRA_MESSAGE);
        // A null action would make the string switch throw, so it is dropped here along with a
        // missing message.
        if (message == null || action == null) {
            return;
        }
        switch (action) {
            case ACTION_RECEIVE_REGISTER:
                onRegister(context, message);
                break;
            case ACTION_RECEIVE_NOTIFICATION:
                onReceiveNotification(context, message);
                break;
            case ACTION_RECEIVE_THROUGH_MESSAGE:
                onReceiveThroughMessage(context, message);
                break;
            case ACTION_NOTIFICATION_CLICK:
                onNotificationClick(context, message);
                break;
            // Unknown actions, and any action the receiver was registered for but not listed here,
            // are ignored.
            default:
                break;
        }
    }
}
