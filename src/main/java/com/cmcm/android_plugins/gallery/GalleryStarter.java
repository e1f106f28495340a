/*
 * Launches GalleryActivity from the current Unity activity after storing the size limits, and
 * optionally a callback, in GalleryActivity's static fields. Results return through that callback
 * and Unity messages, never through these methods.
 */
package com.cmcm.android_plugins.gallery;

import android.app.Activity;
import android.content.Intent;

import com.cmcm.android_plugins.UnityUtils;

public class GalleryStarter {

    public void OpenGallery(final IGalleryCallBack iGalleryCallBack, final int width, final int height) {
        final Activity activity = UnityUtils.getUnityActivity();
        if (null == iGalleryCallBack || null == activity) {
            throw new IllegalArgumentException(" open gallery fail  callback is empty or activity is empty");
        }
        GalleryActivity.setData(iGalleryCallBack, width, height);
        final Intent intent = new Intent(activity, GalleryActivity.class);
        // If no activity resolves the intent, nothing starts and no error is raised.
        if (null != intent.resolveActivity(activity.getPackageManager())) {
            activity.startActivity(intent);
        }
    }

    /**
     * Any callback set by an earlier call stays registered and still receives results.
     */
    public void OpenGallery(final int width, final int height) {
        final Activity activity = UnityUtils.getUnityActivity();
        if ( null == activity) {
            throw new IllegalArgumentException(" open gallery fail  callback is empty or activity is empty");
        }
        GalleryActivity.setData(width, height);
        final Intent intent = new Intent(activity, GalleryActivity.class);
        if (null != intent.resolveActivity(activity.getPackageManager())) {
            activity.startActivity(intent);
        }
    }
}
