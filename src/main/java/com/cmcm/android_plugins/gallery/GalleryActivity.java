/*
 * Opens the system image picker on behalf of a caller, shrinks the chosen picture and saves it.
 * Each result is reported both to the static callback and to the Unity object
 * "UserReportView(Clone)". The callback and size limits live in static fields that setData fills
 * before the activity starts; onActivityResult reads them when the picker returns. Every path
 * through onActivityResult ends with finish(), so the activity lives only for one pick.
 */
package com.cmcm.android_plugins.gallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.cmcm.android_plugins.R;
import com.cmcm.android_plugins.UnityUtils;

public class GalleryActivity extends Activity {

    private static final int GALLERY_REQUEST_CODE = 1;

    /**
     * Static and shared by every instance; the width-and-height-only setData leaves whatever
     * callback was set earlier in place.
     */
    public static IGalleryCallBack mCallBack;

    /**
     * Defaults of 800x600 apply until setData is called.
     */
    private static int reqWidth = 800;
    private static int reqHeight = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_layout);
        // A recreated activity is still waiting for the picker it opened before.
        if (savedInstanceState == null) {
            OpenGallery();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or another request code reports nothing and only finishes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GALLERY_REQUEST_CODE) {
                final Uri selectedImage = data.getData();
                final String filePath = getRealPathFromURI(selectedImage);
                if (filePath == null || filePath.isEmpty()) {
                    if (mCallBack != null) {
                        mCallBack.onError("get image path is empty");
                    }
                    UnityUtils.invokeUnity("UserReportView(Clone)", "GalleryResultFail", "get image path is empty");
                } else {
                    // Saving runs on the main thread. Output goes to the external cache under
                    // "lianlian". A file that can't be decoded or written is reported as a failure.
                    String path;
                    try {
                        path = FileUtils.saveImage(filePath, getExternalCacheDir() + "/lianlian/", reqWidth, reqHeight);
                    } catch (RuntimeException e) {
                        if (mCallBack != null) {
                            mCallBack.onError(e.getMessage());
                        }
                        UnityUtils.invokeUnity("UserReportView(Clone)", "GalleryResultFail", e.getMessage());
                        finish();
                        return;
                    }
                    if (mCallBack != null) {
                        mCallBack.onSuccess(path);
                    }
                    UnityUtils.invokeUnity("UserReportView(Clone)", "GalleryResultSuccess", path);
                }
            }
        }
        // Reached after success, after an empty path and after a cancel; the save-failure branch
        // finishes on its own before returning.
        finish();
    }

    /**
     * The picker's answer arrives in onActivityResult under GALLERY_REQUEST_CODE.
     */
    public void OpenGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    /**
     * Reads the DATA column of the first row. If there is no cursor, the URI's own path is used;
     * no row or no DATA column gives null.
     */
    private String getRealPathFromURI(final Uri contentUri) {
        final Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            try {
                final int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : null;
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Has to run before the activity starts, because onActivityResult reads these static fields.
     */
    public static void setData(final IGalleryCallBack iGalleryCallBack, final int width, final int height) {
        mCallBack = iGalleryCallBack;
        reqWidth = width;
        reqHeight = height;
    }

    public static void setData(final int width, final int height) {
        reqWidth = width;
        reqHeight = height;
    }

}
