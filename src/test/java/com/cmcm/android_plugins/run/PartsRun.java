/*
 * Replays how other code drives the app's components after the main start, and prints each result.
 * The gallery is opened from a JPEG the run writes, and the OAID public values are read with a
 * chosen ANDROID_ID. A cid broadcast is sent, and a game notification is shown, scheduled and
 * clicked. The silent media loop is started, and a keep-alive sync is run through the sync
 * adapter. The service queue is drained first, so each later getNextStartedService shows only what
 * the step before it started. GraphicsMode NATIVE gives the run real bitmap encoding for the JPEG.
 */
package com.cmcm.android_plugins.run;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.cmcm.android_plugins.gallery.GalleryActivity;
import com.cmcm.android_plugins.gallery.GalleryStarter;
import com.cmcm.android_plugins.infoc.InfocConfigs;
import com.cmcm.android_plugins.provider.PickFileProvider;
import com.cmcm.android_plugins.service.BackgroundResidentService;
import com.cmcm.game.notification.NotificationClickReceiver;
import com.cmcm.game.notification.NotificationHelper;
import com.cmcm.keepalive.KeepLiveManagerImpl;
import com.cmcm.keepalive.KeepLiveParamBuilder;
import com.cmcm.keepalive.R;
import com.cmcm.keepalive.accountManager.CMAccountProvider;
import com.cmcm.keepalive.accountManager.SyncService;
import com.cmcm.keepalive.mediaPlayerForLive.GameResidentService;
import com.cmplay.kinfoc.report.UnityInfocUtil;
import com.sdk.plus.WakedResultReceiver;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * After the main start, does what Unity, the wake-up SDK and Android do with the app's parts:
 * picks an image (a JPEG made by the run), asks for the OAID ({@code -Drun.androidId}), sends a
 * cid, shows a game notification and clicks it, plays the silent loop and runs a keep-alive sync.
 * Prints each result. Not a test: {@code mvn test -Dtest=PartsRun}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsRun {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The loop body is empty on purpose: it pops every queued started service until null, so
        // later reads show only services this run starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // the start's own resident service
        }

        // Unity opens the gallery, the picker answers with a photo.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // A 1600x1200 ARGB bitmap compressed as JPEG at quality 90 gives the picker a real image
        // file to hand back.
        File photo = new File(app.getFilesDir(), "run_photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        new GalleryStarter().OpenGallery(400, 300);
        // The gallery is started from UnityPlayer.currentActivity, so the started intent is read
        // from that activity's shadow and used to build GalleryActivity.
        Intent started = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        ShadowActivity gallery = shadowOf(Robolectric.buildActivity(GalleryActivity.class, started).setup().get());
        // GalleryActivity starts the picker for a result; receiveResult then answers with
        // RESULT_OK and the photo's file Uri, as a picker would.
        Intent picker = gallery.getNextStartedActivityForResult().intent;
        gallery.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        System.out.println("== picker intent: " + picker + "; Unity: " + UnityPlayer.sentMessages);
        // File.length() is 0 when the file does not exist, so a missing copy shows as 0 bytes.
        File saved = new File(app.getExternalCacheDir(), "lianlian/run_photo.jpg");
        System.out.println("== saved " + saved + " (" + saved.length() + " bytes), provider Uri "
                + PickFileProvider.generateFileProviderUri(app, saved));

        // The OAID from the MSA SDK reaches the public values.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("run.androidId", "a1b2c3d4"));
        // The second call runs after the main looper has run whatever the first call posted; the
        // print shows the values after both.
        InfocConfigs.initPublicValues(app);
        shadowOf(Looper.getMainLooper()).idle();
        InfocConfigs.initPublicValues(app);
        System.out.println("== public values: " + UnityInfocUtil.getExtralPublicValues());

        // The wake-up SDK hands over a cid.
        app.sendBroadcast(new Intent(WakedResultReceiver.ACTION_CID).setPackage(app.getPackageName())
                .putExtra(WakedResultReceiver.EXTRA_CID, "cid-run"));
        // Broadcasts are delivered on the main looper, and setPackage keeps this one inside the
        // app.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== after cid: started " + shadowOf(app).getNextStartedService());

        // Unity's game notification, shown at once, then clicked.
        UnityPlayer.sentMessages.clear();
        // The titles and contents are '|'-separated lists; the names given are resource names for
        // the small and large icons.
        NotificationHelper.setGameObjectName("GameRoot");
        NotificationHelper.saveNotificationInfo(app, "t1|t2", "c1|c2", "game_noti_small", "game_noti_large");
        NotificationHelper.alarmNotify(app, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The run reads the notification posted under id 0.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        System.out.println("== game notification: channel " + shown.getChannelId() + ", title "
                + shown.extras.getString(Notification.EXTRA_TITLE) + "; Pre_Notify_Time "
                + NotificationHelper.getSharedPreferences(app).getLong(NotificationHelper.PREF_PRE_NOTIFICATION_TIME, 0));
        // A second call with non-zero arguments schedules an alarm; its trigger time is printed as
        // raw epoch milliseconds.
        NotificationHelper.alarmNotify(app, 60000, 3600000);
        System.out.println("== alarm armed for " + shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().triggerAtTime);
        // The receiver is called directly with the tap intent, instead of sending the
        // PendingIntent.
        new NotificationClickReceiver().onReceive(app, shadowOf(shown.contentIntent).getSavedIntent());
        System.out.println("== click opened " + shadowOf(app).getNextStartedActivity() + "; Unity: " + UnityPlayer.sentMessages);

        // The silent loop, and a keep-alive sync.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.silent)), new ShadowMediaPlayer.MediaInfo(500, 0));
        // The media info registered just above gives ShadowMediaPlayer a 500 ms duration and no
        // preparation delay for the raw silent resource's Uri; without it the shadow has no info
        // for that source.
        GameResidentService resident = Robolectric.buildService(GameResidentService.class).create().startCommand(0, 1).get();
        // Waits 200 ms before the player's state is read.
        Thread.sleep(200);
        // The player is read from the service's private mMediaPlayer field by reflection.
        MediaPlayer player = ReflectionHelpers.getField(resident, "mMediaPlayer");
        System.out.println("== silent loop: playing " + player.isPlaying() + ", looping " + player.isLooping());
        KeepLiveManagerImpl.keepLive(new KeepLiveParamBuilder.Builder().appName("恋恋花名册").processName(":service")
                .context(app).interval(3).keepLiveType(1).wakeService(BackgroundResidentService.class).build());
        // Takes the first account whose type is the package name; the index fails if keepLive
        // created no such account.
        Account account = AccountManager.get(app).getAccountsByType(app.getPackageName())[0];
        System.out.println("== account " + account + ", periodic syncs "
                + ContentResolver.getPeriodicSyncs(account, CMAccountProvider.AUTHORITY));
        Robolectric.setupService(SyncService.class);
        // The sync adapter is read from SyncService's static sSyncAdapter field, which exists once
        // setupService has created the service.
        AbstractThreadedSyncAdapter adapter = ReflectionHelpers.getStaticField(SyncService.class, "sSyncAdapter");
        // Calls onPerformSync directly with an empty bundle and a null provider client, as the
        // sync system would when the account syncs.
        adapter.onPerformSync(account, new Bundle(), CMAccountProvider.AUTHORITY, null, new SyncResult());
        System.out.println("== sync started " + shadowOf(app).getNextStartedService());
    }
}
