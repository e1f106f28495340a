package com.cmcm.android_plugins.gallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.cmcm.android_plugins.R;
import com.cmcm.android_plugins.UnityUtils;

/**
 * Opens the picker at once and finishes after the single result. It reports through both the
 * static callback and Unity.
 */
public class GalleryActivity extends Activity {

    private static final int GALLERY_REQUEST_CODE = 1;

    /**
     * Static and set by setData before launch, so it outlives this activity. It may be null.
     */
    public static IGalleryCallBack mCallBack;

    /**
     * Static defaults, kept across launches until setData changes them.
     */
    private static int reqWidth = 800;
    private static int reqHeight = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_layout);
        OpenGallery();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancel or any other result finishes with no callback and no Unity message.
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
                    // "lianlian".
                    String path = FileUtils.saveImage(filePath, getExternalCacheDir() + "/lianlian/", reqWidth, reqHeight);
                    if (mCallBack != null) {
                        mCallBack.onSuccess(path);
                    }
                    UnityUtils.invokeUnity("UserReportView(Clone)", "GalleryResultSuccess", path);
                }
            }
        }
        finish();
    }

    public void OpenGallery() {
        Intent intent2 = new Intent(Intent.ACTION_PICK, null);
        intent2.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent2, GALLERY_REQUEST_CODE);
    }

    /**
     * Reads the DATA column of the first row. If there is no cursor, the URI's own path is used.
     */
    private String getRealPathFromURI(final Uri contentUri) {
        final Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            final int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            final String filePath = cursor.getString(index);
            cursor.close();
            return filePath;
        }
    }

    public static void setData(final IGalleryCallBack iGalleryCallBack, final int width, final int height) {
        mCallBack = iGalleryCallBack;
        reqWidth = width;
        reqHeight = height;
    }

    /**
     * Leaves any previously stored callback in place.
     */
    public static void setData(final int width, final int height) {
        reqWidth = width;
        reqHeight = height;
    }

}
