/*
 * Handles taps on notifications built by NotificationHelper. It opens the named activity, or the
 * app's launch activity when no name is given, then sends the tapped notification id to the Unity
 * game object.
 */
package com.cmcm.game.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper.log("onReceive::start activity " + NotificationHelper.sGameObjectName);
        // A missing id extra reads as 0.
        int id = intent.getIntExtra(NotificationHelper.ID, 0);
        String className = intent.getStringExtra(NotificationHelper.FULL_CLASS_NAME);
        Intent i = null;
        // Alarm notifications from NotificationHelper.onReceive pass an empty class name, so they
        // open the launch activity.
        if(TextUtils.isEmpty(className)) {
            i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            i = new Intent();
            i.setClassName(context.getPackageName(), className);
        }
        // NEW_TASK is needed because the activity is started from a receiver context rather than
        // from an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
        UnityPlayer.UnitySendMessage(NotificationHelper.sGameObjectName, "OnNotificationClick", "" + id);

    }
}
