/*
 * Probes microphone access by starting a real AMR recording into a temp file, and treats a
 * successful start as granted.
 */
package com.cmcm.runtimepermission.sdk.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;

import java.io.File;

/**
 * 判断录音是否可用，通过录音的形式判断
 */
class RecordAudioTest implements PermissionTest {

    private Context mContext;

    RecordAudioTest(Context context) {
        mContext = context;
    }

    @Override
    public boolean test() throws Throwable {
        File temp = null;
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            temp = File.createTempFile("permission", "test");
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(temp.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Throwable e) {
            // Any failure while setting up or starting counts as denied, except on devices that
            // report no microphone feature. There true is returned, so a missing microphone is not
            // read as a refusal.
            return !mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
        } finally {
            // Stop and release run on every path. stop throws when recording never started, so
            // each call is wrapped and its exception ignored before the temp file is deleted.
            try {
                mediaRecorder.stop();
            } catch (Exception ignored) {
            }
            try {
                mediaRecorder.release();
            } catch (Exception ignored) {
            }
            if (temp != null && temp.exists()) {
                temp.delete();
            }
        }
        return true;
    }
}
