/*
 * Receives the saved image path or an error message from GalleryActivity.
 */
package com.cmcm.android_plugins.gallery;

public interface IGalleryCallBack {
    void onSuccess(String path);

    void onError(String messages);
}
