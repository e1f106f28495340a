/*
 * Serves cloud config strings to other processes through a ContentProvider, using getType as a
 * single-string lookup in place of a cursor query. A caller appends a section##key segment to
 * getURI(); getType splits that last segment and asks CubeWrapper.getInstance() for the string. It
 * returns null when the segment is malformed or the key is absent. query, insert, delete and
 * update do nothing and return null or 0.
 */
package com.cmcm.android_plugins.cube;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.android_plugins.app.AppEntry;

import java.util.Locale;

/**
 * Exposes cloud config values to other processes; the value is returned from getType
 * for a path segment of the form "section##key".
 */
public class CloudConfigDataProvider extends ContentProvider {

    private static final String PATH_CUBE_CFG = "cube";

    private static final String AUTHORITY_SUFFIX = ".cube.CloudConfigDataProvider";
    private static final String CUBE_CONFIG_URI_FORMAT = "content://%s" + AUTHORITY_SUFFIX + "/" + PATH_CUBE_CFG;
    private static final int CODE_CUBE_CONFIG = 1;

    private static Uri URI;

    public static final String SECTION_KEY_SEPARATOR = "##";

    public static Uri getURI() {
        if (URI == null) {
            URI = Uri.parse(String.format(Locale.ENGLISH, CUBE_CONFIG_URI_FORMAT, AppEntry.getApplication().getPackageName()));
        }
        return URI;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // Every early null here reaches RemoteCubeDataImpl as an absent value, which it replaces
        // with the caller's default.
        if (uri == null) {
            return null;
        }

        final String path = uri.getLastPathSegment();
        if (path == null) {
            return null;
        }
        String section = null;
        String key = null;

        // "ab##cd" splits into [ab, cd]; "a##b##c" gives three parts and is rejected, and "##cd"
        // gives an empty section that the check below rejects.
        if (path.contains(SECTION_KEY_SEPARATOR)) {
            String[] params = path.split(SECTION_KEY_SEPARATOR);
            if (params.length == 2) {
                section = params[0];
                key = params[1];
            }
        }

        if (TextUtils.isEmpty(section) || TextUtils.isEmpty(key)) {
            return null;
        }

        // An absent key gives null, so the reading process falls back to its own default.
        return CubeWrapper.getInstance().GetCloudString(section, key, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
