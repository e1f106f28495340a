/*
 * Starts the keep-alive services and helpers as Android would, under Robolectric, and checks each
 * one. GameResidentService loops a silent track, and the sync adapter wakes the kept service.
 * KeepAliveServiceUtils falls back to a foreground start only when asked, PreferencesUtils stays
 * on its first file, and DeviceUtils reads ROM system properties. The sync adapter and the
 * PreferencesUtils instance live in statics of the classes under test.
 */
package com.cmcm.keepalive;

import android.accounts.Account;
import android.app.Application;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SyncResult;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.cmcm.android_plugins.app.AppEntry;
import com.cmcm.android_plugins.service.BackgroundResidentService;
import com.cmcm.keepalive.accountManager.CMAccountProvider;
import com.cmcm.keepalive.accountManager.SyncService;
import com.cmcm.keepalive.mediaPlayerForLive.GameResidentService;
import com.cmcm.keepalive.utils.DeviceUtils;
import com.cmcm.keepalive.utils.KeepAliveServiceUtils;
import com.cmcm.keepalive.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The keep-alive parts that Android starts and the helpers they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeepAlivePartsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void residentServiceLoopsTheSilentTrack() throws Exception {
        // Registers a 500 ms track for the raw silent resource URI, because Robolectric's
        // MediaPlayer needs media info before it can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                        Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.silent)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        GameResidentService service = Robolectric.buildService(GameResidentService.class).create().startCommand(0, 1).get();
        MediaPlayer player = ReflectionHelpers.getField(service, "mMediaPlayer");
        // Playback may begin a little after the start command, so the test waits up to a second.
        for (int i = 0; i < 50 && !player.isPlaying(); i++) {
            Thread.sleep(20);
        }
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
    }

    @Test
    public void residentServiceSurvivesWithoutAPlayer() {
        // Created but not started, then the player is removed; the start command and onDestroy
        // must not throw.
        GameResidentService service = Robolectric.buildService(GameResidentService.class).create().get();
        ReflectionHelpers.setField(service, "mMediaPlayer", null);
        service.onStartCommand(null, 0, 1);
        service.onDestroy();
    }

    @Test
    public void periodicSyncWakesTheKeptService() {
        // Runs AppEntry's onCreate(Application) with an empty hook, leaving the state the services
        // use without the app's own start.
        new AppEntry() {
            @Override
            protected void onCreate() {
            }
        }.onCreate(app);
        // Type 1 adds the account and a periodic sync.
        KeepLiveManagerImpl.keepLive(new KeepLiveParamBuilder.Builder().appName("app").context(app).interval(3)
                .keepLiveType(1).wakeService(BackgroundResidentService.class).build());
        assertEquals(1, ContentResolver.getPeriodicSyncs(new Account("app", app.getPackageName()),
                CMAccountProvider.AUTHORITY).size());

        Robolectric.setupService(SyncService.class);
        // SyncService keeps its adapter in a static field, which is filled when the service is set
        // up.
        AbstractThreadedSyncAdapter adapter = ReflectionHelpers.getStaticField(SyncService.class, "sSyncAdapter");
        // A sync run starts the configured wake service.
        adapter.onPerformSync(new Account("app", app.getPackageName()), new Bundle(), CMAccountProvider.AUTHORITY,
                null, new SyncResult());
        assertEquals(BackgroundResidentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void serviceStartFallsBackToForegroundOnlyWhenAsked() {
        final Intent[] foreground = new Intent[1];
        // A context whose background start throws and whose foreground start only records the
        // intent.
        Context refusing = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("background start not allowed");
            }

            @Override
            public ComponentName startForegroundService(Intent service) {
                foreground[0] = service;
                return null;
            }
        };
        // Without the flag the failure is swallowed: the call still returns true and no foreground
        // start is tried.
        assertTrue(KeepAliveServiceUtils.startService(refusing, new Intent(app, BackgroundResidentService.class)));
        assertEquals(null, foreground[0]);
        // With the flag set, the intent is sent again as a foreground start carrying
        // ForegroundServiceProxy's foreground action.
        assertTrue(KeepAliveServiceUtils.startService(refusing, new Intent(app, BackgroundResidentService.class), true));
        assertEquals(ForegroundServiceProxy.ACTION_FOREGROUND, foreground[0].getAction());
    }

    @Test
    public void preferencesKeepTheFirstFile() {
        PreferencesUtils prefs = PreferencesUtils.getIns(app);
        prefs.putInt("k", 5);
        // Calling init again with another package name does not move the store; the value written
        // earlier stays readable from the default preferences.
        prefs.init(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "other";
            }
        });
        assertEquals(5, PreferencesUtils.getIns(app).getInt("k", 0));
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(app).getInt("k", 0));
    }

    @Test
    public void romChecksReadSystemProperties() {
        assertFalse(DeviceUtils.isEMUI());
        // "EmotionUI_3.0" passes both the EMUI check and the 3.0 check.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_3.0");
        assertTrue(DeviceUtils.isEMUI());
        assertTrue(DeviceUtils.isEMUI30());

        // On an OPPO brand, the ColorOS V3 check needs the opporom property and is false without
        // it.
        ShadowBuild.setBrand("OPPO");
        assertFalse(DeviceUtils.isAboveColoerOSV3());
        ShadowSystemProperties.override("ro.build.version.opporom", "V3.0.0");
        assertTrue(DeviceUtils.isAboveColoerOSV3());
    }
}
