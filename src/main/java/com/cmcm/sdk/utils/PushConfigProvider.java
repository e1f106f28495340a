/*
 * Turns the first two Uri path segments into a type name and a key and passes them to
 * PreferenceCache, so another process can write a typed value through update and read it back as a
 * string through getType; query, insert and delete only return null or 0.
 */
package com.cmcm.sdk.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

/**
 * Serves ProviderConfig's values across processes: {@code <prefix>/<type>/<key>}; update writes
 * ("value"), getType reads ("null" when absent).
 */
public class PushConfigProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        // Fewer than two segments or no "value" entry writes nothing and reports 0 rows; segments
        // past the second are ignored.
        if (path.size() < 2 || values == null || !values.containsKey("value")) {
            return 0;
        }
        String type = path.get(0);
        String key = path.get(1);
        // Type names match case-insensitively; any other name, e.g. "string", stores the value as
        // a String.
        if ("boolean".equalsIgnoreCase(type)) {
            PreferenceCache.putValue(getContext(), key, values.getAsBoolean("value"));
        } else if ("long".equalsIgnoreCase(type)) {
            PreferenceCache.putValue(getContext(), key, values.getAsLong("value"));
        } else if ("int".equalsIgnoreCase(type)) {
            PreferenceCache.putValue(getContext(), key, values.getAsInteger("value"));
        } else if ("float".equalsIgnoreCase(type)) {
            PreferenceCache.putValue(getContext(), key, values.getAsFloat("value"));
        } else {
            PreferenceCache.putValue(getContext(), key, values.getAsString("value"));
        }
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 2) {
            return null;
        }
        // The key is passed before the type, the reverse of the path order.
        return PreferenceCache.getValue(getContext(), path.get(1), path.get(0));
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
