/*
 * A content provider that holds no data. It registers under AUTHORITY, and CONTENT_URI points at
 * the "data" path beneath it. Every operation is a stub: query and insert return null, delete and
 * update report zero rows, and getType returns an empty string. Nothing is stored, so no call here
 * changes state.
 */
package com.cmcm.keepalive.accountManager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class CMAccountProvider extends ContentProvider {

    public static final String AUTHORITY = "com.comics.pickmylove.acount.provider";
    public static final String CONTENT_URI_BASE = "content://" + AUTHORITY;
    public static final String TABLE_NAME = "data";
    public static final Uri    CONTENT_URI      = Uri.parse(CONTENT_URI_BASE + "/" + TABLE_NAME);

    @Override
    public boolean onCreate() {
        // Returning true tells the system the provider loaded. There is nothing to set up.
        return true;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "";
        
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
