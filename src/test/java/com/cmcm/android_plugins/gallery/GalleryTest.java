package com.cmcm.android_plugins.gallery;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.cmcm.android_plugins.provider.PickFileProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The image picker from Unity, and the file provider's Uri for its output.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks are collected as text, such as "success <path>", so one equality check also
     * catches an unexpected extra call.
     */
    private final StringBuilder callbacks = new StringBuilder();
    private final IGalleryCallBack callBack = new IGalleryCallBack() {
        @Override
        public void onSuccess(String path) {
            callbacks.append("success ").append(path);
        }

        @Override
        public void onError(String messages) {
            callbacks.append("error ").append(messages);
        }
    };

    @Before
    public void setUp() {
        // sentMessages is static and shared by all tests, so it is emptied before each one.
        UnityPlayer.sentMessages.clear();
        // FileProvider keeps each authority's roots for the process; each test has new directories.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // OpenGallery starts from UnityPlayer.currentActivity, so a live activity must be in place
        // first.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Unity opens the gallery; the picker answers with data. */
    private ActivityController<GalleryActivity> pick(Intent data, int resultCode) {
        // The 80 passed here reappears as the saved image's width in the success test.
        new GalleryStarter().OpenGallery(callBack, 80, 60);
        Intent started = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, started).setup();
        ShadowActivity shadow = shadowOf(gallery.get());
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals("image/*", picker.getType());
        // receiveResult hands the picker's result back to GalleryActivity, which handles it and
        // finishes.
        shadow.receiveResult(picker, resultCode, data);
        assertTrue(gallery.get().isFinishing());
        return gallery;
    }

    private File photo() throws Exception {
        // A real 400x300 JPEG is written so the activity has something to decode and scale.
        File photo = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    @Test
    public void pickedImageIsScaledSavedAndReported() throws Exception {
        pick(new Intent().setData(Uri.fromFile(photo())), Activity.RESULT_OK);

        // The output goes under lianlian in the external cache dir and keeps the source file name.
        File saved = new File(app.getExternalCacheDir(), "lianlian/photo.jpg");
        assertEquals("success " + saved.getPath(), callbacks.toString());
        assertEquals("UserReportView(Clone).GalleryResultSuccess(" + saved.getPath() + ")", UnityPlayer.sentMessages.get(0));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        // The 400-pixel-wide source comes out 80 wide, the width passed to OpenGallery.
        assertEquals(80, bounds.outWidth);

        Uri uri = PickFileProvider.generateFileProviderUri(app, saved);
        // The saved file maps to the gallery path under the authority <package>.provider.
        assertEquals("content://" + app.getPackageName() + ".provider/gallery/photo.jpg", uri.toString());
    }

    @Test
    public void unreadablePickFailsAndCancelSendsNothing() {
        // A content Uri with no provider behind it yields no path, which is reported as "get image
        // path is empty".
        pick(new Intent().setData(Uri.parse("content://no.such.provider")), Activity.RESULT_OK);
        assertEquals("error get image path is empty", callbacks.toString());
        assertEquals("UserReportView(Clone).GalleryResultFail(get image path is empty)", UnityPlayer.sentMessages.get(0));

        UnityPlayer.sentMessages.clear();
        // A cancelled pick with no data sends nothing to Unity.
        pick(null, Activity.RESULT_CANCELED);
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    @Test
    public void undecodableOrColumnlessPicksFail() throws Exception {
        File text = new File(app.getFilesDir(), "notes.txt");
        Files.write(text.toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
        // A text file gives a path but fails to decode, so only the "error" prefix is fixed.
        pick(new Intent().setData(Uri.fromFile(text)), Activity.RESULT_OK);
        assertTrue(callbacks.toString(), callbacks.toString().startsWith("error"));
        assertTrue(UnityPlayer.sentMessages.get(0), UnityPlayer.sentMessages.get(0).startsWith("UserReportView(Clone).GalleryResultFail("));

        // The file provider's rows have a name and a size but no DATA column.
        callbacks.setLength(0);
        File shared = new File(app.getExternalCacheDir(), "lianlian/shared.jpg");
        shared.getParentFile().mkdirs();
        shared.createNewFile();
        // A real file served by the provider still fails with the empty-path error.
        pick(new Intent().setData(PickFileProvider.generateFileProviderUri(app, shared)), Activity.RESULT_OK);
        assertEquals("error get image path is empty", callbacks.toString());
    }

    @Test
    public void sampleSizeKeepsTheSmallerRatio() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // 4000/800 and 3000/600 are both 5, giving 5. With width 1000 the ratios are 1000/800 and
        // 5, and the smaller one gives 1.
        assertEquals(5, FileUtils.calculateInSampleSize(options, 800, 600));
        options.outWidth = 1000;
        assertEquals(1, FileUtils.calculateInSampleSize(options, 800, 600));
    }

    @Test(expected = IllegalArgumentException.class)
    public void fileOutsideThePathsIsRefused() {
        // The files dir is outside the provider's paths, so no Uri can be built and FileProvider
        // throws.
        PickFileProvider.generateFileProviderUri(app, new File(app.getFilesDir(), "photo.jpg"));
    }

    @Test
    public void beforeApi24TheUriIsAFileUri() {
        // With SDK_INT forced to 23, the same file that is refused at 24 and above gets a plain
        // file Uri.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        File file = new File(app.getFilesDir(), "photo.jpg");
        assertEquals(Uri.fromFile(file), PickFileProvider.generateFileProviderUri(app, file));
    }
}
