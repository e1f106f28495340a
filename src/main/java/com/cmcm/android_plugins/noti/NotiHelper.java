/*
 * Turns a Noti into a system notification that opens the app's launcher activity, and starts or
 * binds NotiManagerService. send builds the launch intent and, when the deep link uses the app's
 * scheme, copies the link's action and parameters into intent extras. It then wraps the intent in
 * a PendingIntent, makes sure the channel exists, and posts the notification using the type id as
 * the notification id. createNotificationChannel and createChannel register the channel only on
 * Android O and later.
 */
package com.cmcm.android_plugins.noti;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.android_plugins.Constants;
import com.cmcm.android_plugins.R;
import com.cmcm.android_plugins.noti.server.NotiManagerService;
import com.cmcm.android_plugins.utils.DeepLink;

import java.util.Map;

public class NotiHelper {

    private static final String Tag = "NotiHelper";
    /** Android 12 targets must state a PendingIntent's mutability; nothing fills these in. */
    private static final int IMMUTABLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    /**
     * The builder posts to this id, and on Android O and later a notification shows only if a
     * channel with this id has been created, which send does before notifying.
     */
    public static final String LOCAL_NOTI_CHANNEL_ID = "noti_1000";
    public static final String LOCAL_NOTI_CHANNEL_NAME = "恋恋花名册";

    public static boolean send(Context context, Noti noti) {
        Log.d(Tag, "#send noti:" + noti);
        if (context == null || noti == null) {
            Log.d(Tag, "#send context or noti is null.");
            return false;
        }

        // This is null when the package has no launcher activity, and then nothing is posted.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (null == intent) {
            return false;
        }

        String deeplink = noti.getDeeplink();
        if (!TextUtils.isEmpty(deeplink)) {
            DeepLink link = DeepLink.parse(deeplink);
            if (link != null) {
                // A link with any other scheme adds no extras, but the notification is still sent.
                if (Constants.SCHEME.equals(link.getScheme())) {
                    putParamsToIntent(link, intent);
                }
            }
        }

        // String.valueOf turns a null type id into the text "null".
        intent.putExtra("notiId", String.valueOf(noti.getNotiTypeId()));
        intent.putExtra("is_local_noti", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The request code comes from the truncated current time. Matching PendingIntents are
        // found by request code and intent, ignoring extras, so different codes stop
        // FLAG_UPDATE_CURRENT from overwriting the extras of an earlier notification.
        int requestCode = (int) System.currentTimeMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, LOCAL_NOTI_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_noti_small)
                .setContentIntent(contentIntent)
                .setContentTitle(noti.getTitle())
                .setContentText(noti.getContent())
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Called on every send; creating a channel whose id already exists is allowed and keeps
        // that channel.
        NotiHelper.createNotificationChannel(context);
        if (notificationManager != null) {
            try {
                // The type id truncated to int is the notification id, so a new noti of the same
                // type replaces the one shown. A null type id throws here and ends in the catch,
                // returning false.
                notificationManager.notify(noti.getNotiTypeId().intValue(), notification);
                Log.d(Tag, "send Notification success!! ");
                return true;
            } catch (Exception e) {
                Log.d(Tag, "send Notification failure!! " + e.toString());
                return false;
            }
        }

        return false;
    }

    public static boolean createNotificationChannel(Context context) {
        if(context == null) {
            return false;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return createChannel(manager, LOCAL_NOTI_CHANNEL_ID, LOCAL_NOTI_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
    }

    /**
     * Returns true only when a channel was created, which needs API 26 or later; on older versions
     * it returns false even though notifications can still be posted there.
     */
    public static boolean createChannel(NotificationManager manager,
                                        String channelId, String channelName, int importance) {
        if(manager == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            manager.createNotificationChannel(mChannel);
            return true;
        } else {
            return false;
        }
    }

    private static void putParamsToIntent(DeepLink link, Intent intent) {
        if (link == null || intent == null) {
            Log.d(Tag, "#putParamsToIntent: link or intent is null");
            return;
        }

        // The action extra is set even when the link has no parameters.
        intent.putExtra("action", link.getAction());

        Map<String, Object> params = link.getParams();
        if (!params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry == null) {
                    continue;
                }

                String key = entry.getKey();
                Object value = entry.getValue();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }

                // Every value is stored as a string, so a null value becomes "null" and numbers
                // lose their type.
                intent.putExtra(key, String.valueOf(value));
            }
        }
    }

    public static void startNotiManagerService(Context context) {
        Log.d(Tag, "#startNotiManagerService");
        if (context == null) {
            Log.d(Tag, "#startNotiManagerService: context is null.");
            return;
        }

        Intent intent = new Intent(context, NotiManagerService.class);
        context.startService(intent);
    }

    public static void bindNotiManagerService(Context context, ServiceConnection conn) {
        Log.d(Tag, "#bindNotiManagerService");
        if (context == null) {
            Log.d(Tag, "#bindNotiManagerService: context is null.");
            return;
        }

        Intent intent = new Intent(context, NotiManagerService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running, for as long as the
        // binding lasts.
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }
}
