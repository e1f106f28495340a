/*
 * Fetches the config zip on a background thread, unpacks it into a temporary sibling directory and
 * only then swaps it in, after which the ROM info is reloaded. updateConfig runs download, unzip,
 * delete and rename in that order; download and unzip share copy, and deleteAll clears the
 * temporary and the old directory.
 */
package com.cmcm.wrapper;

import android.content.Context;
import android.util.Log;

import com.cmcm.permission.sdk.common.ApplicationContextInstance;
import com.cmcm.permission.sdk.rom.RomInfoParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * ZIP mode of the permission SDK: downloads the config zip and unzips it into
 * {@code <filesDir>/permission_config}, which RomInfoParser and the rule loader read after the
 * SDK dir. A failed download or unzip keeps the dir there was.
 */
public class PermissionConfigManager {
    private static final String TAG = "PermissionConfigManager";
    private static final String CONFIG_DIR = "permission_config";
    private static final PermissionConfigManager sInstance = new PermissionConfigManager();

    private PermissionConfigManager() {
    }

    public static PermissionConfigManager getInstance() {
        return sInstance;
    }

    /**
     * Returns at once; the work runs on a new thread named TAG, and the ROM info is reloaded only
     * when updateConfig reports success.
     */
    public void initialize(final Context context, final String zipUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (updateConfig(context, zipUrl)) {
                    RomInfoParser.getInstance(context).reLoadRomInfoData();
                }
            }
        }, TAG).start();
    }

    /**
     * {@code <filesDir>/permission_config/<name>}; null while the SDK has no context.
     */
    public static File getDestFile(String name) {
        Context context = ApplicationContextInstance.getInstance().getContext();
        if (context == null) {
            return null;
        }
        return new File(new File(context.getFilesDir(), CONFIG_DIR), name);
    }

    private boolean updateConfig(Context context, String zipUrl) {
        File filesDir = context.getFilesDir();
        File zip = new File(filesDir, CONFIG_DIR + ".zip");
        File fresh = new File(filesDir, CONFIG_DIR + ".new");
        File dest = new File(filesDir, CONFIG_DIR);
        try {
            if (!download(zipUrl, zip)) {
                return false;
            }
            // Leftovers from an earlier failed run are removed so the unzip starts from an empty
            // directory.
            deleteAll(fresh);
            unzip(zip, fresh);
            // The live directory is cleared right before the rename so the rename target does not
            // exist.
            deleteAll(dest);
            if (!fresh.renameTo(dest)) {
                throw new IOException("cannot move " + fresh + " to " + dest);
            }
            Log.i(TAG, "config updated from " + zipUrl);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "config update failed: " + e);
            deleteAll(fresh);
            return false;
        } finally {
            // Runs on success and failure alike, so the downloaded zip is not kept between calls.
            zip.delete();
        }
    }

    /**
     * GETs url into dest; true only for HTTP 200.
     */
    public static boolean download(String url, File dest) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 15 seconds; a timeout is an IOException and
            // ends in the catch below.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            // Any status other than 200, e.g. 404 or 500, returns false before dest is touched.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "download " + url + " answered " + code);
                return false;
            }
            File parent = dest.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                copy(in, out);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "download " + url + " failed: " + e);
            // A partly written file is deleted so no truncated zip is left behind.
            dest.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void unzip(File zip, File dir) throws IOException {
        // The trailing separator makes the prefix check match whole path components: with root
        // /f/permission_config.new/, an entry "../x" resolves to /f/x and is rejected.
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside the config dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Zips need not list parent directories, so each file entry creates its own
                // parents.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // copy writes only this entry's bytes.
                    copy(in, out);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void deleteAll(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion; the
        // delete then removes the now empty directory or the file.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
