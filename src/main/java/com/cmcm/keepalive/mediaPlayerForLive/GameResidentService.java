/*
 * A started service that cannot be bound, and that keeps a raw audio resource playing in a loop.
 * onCreate builds a MediaPlayer and marks it looping. Each onStartCommand starts playback on a new
 * thread. onDestroy stops the player, releases it and clears the field. Each player call checks
 * for null, because the player is created once and creation can fail.
 */
package com.cmcm.keepalive.mediaPlayerForLive;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.cmcm.keepalive.R;
import com.cmcm.keepalive.utils.KeepAliveLog;

/**
 * Keeps the process alive by looping a silent audio track.
 */
public class GameResidentService extends Service {
    private static final String TAG = "GameResidentService";

    private MediaPlayer mMediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means clients cannot bind. The service runs only through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        KeepAliveLog.w(TAG, "GameResidentService onCreate");

        // MediaPlayer.create returns a player that is already prepared, or null on failure.
        // start() can therefore follow without a prepare step.
        mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.silent);
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(true);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        KeepAliveLog.w(TAG, "GameResidentService onStartCommand");

        new Thread(new Runnable() {
            @Override
            public void run() {
                startPlayMusic();
            }
        }).start();

        // START_STICKY asks the system to recreate the service after its process is killed. The
        // intent is not read here, so a null intent on restart does no harm.
        return START_STICKY;
    }

    private void startPlayMusic() {
        KeepAliveLog.w(TAG, "GameResidentService startPlayMusic");
        if (mMediaPlayer != null) {
            // Calling start on a player that is already playing leaves it playing, so repeated
            // start commands do not restart the track.
            mMediaPlayer.start();
        }
    }

    private void pausePlayMusic() {
        KeepAliveLog.w(TAG, "GameResidentService pausePlayMusic");
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    private void stopPlayMusic() {
        KeepAliveLog.w(TAG, "GameResidentService stopPlayMusic");
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    @Override
    public void onDestroy() {

        KeepAliveLog.w(TAG, "GameResidentService onDestroy");

        super.onDestroy();

        // The player is released with the service; a recreated service makes its own.
        stopPlayMusic();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
    
}
