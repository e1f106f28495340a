/*
 * Reads and writes typed push settings through a content provider whose authority comes from the
 * host app's meta-data. init must run first: it stores the context and builds uriPrefix. Each
 * accessor checks the context and addresses a value as the prefix plus "/boolean/", "/string/" or
 * "/long/" plus the key. Writes go through ContentResolver.update with the value under "value" and
 * swallow all exceptions. Reads use ContentResolver.getType, take the returned string as the
 * stored value, and let exceptions reach the caller.
 */
package com.cmcm.sdk.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

public class ProviderConfig {

    /**
     * Set by init on every call; checkInitialized fails until it is non-null.
     */
    public static Context context;
    /**
     * Computed once, on the first init that finds it null; later init calls with another context
     * keep the first prefix.
     */
    public static String uriPrefix;

    public static void checkInitialized() {
        if (context == null) {
            throw new IllegalStateException("context has not been initialed");
        }
    }

    public static void init(Context context) {
        ProviderConfig.context = context;
        if(uriPrefix==null){
            try {
                ApplicationInfo applicationInfo = ProviderConfig.context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
                Bundle metaData = applicationInfo.metaData;

                String publickey ="PUSH_SDK_HOST_APP_ID";
                String appId = metaData.getString(publickey);
                uriPrefix = "content://"+appId+ ".push.sdk.provider";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized void putBoolean(String key, Boolean value) {
        try {
            // An uninitialized context throws here, is caught below and only printed, so the write
            // is dropped without notice to the caller.
            checkInitialized();
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse(uriPrefix + "/boolean/" + key);
            ContentValues values = new ContentValues();
            values.put("value", value);
            resolver.update(uri, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void putString(String key, String value) {
        try {
            checkInitialized();
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse(uriPrefix + "/string/" + key);
            ContentValues values = new ContentValues();
            values.put("value", value);
            resolver.update(uri, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void putLong(String key, Long value) {
        try {
            checkInitialized();
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse(uriPrefix + "/long/" + key);
            ContentValues values = new ContentValues();
            values.put("value", value);
            resolver.update(uri, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getString2(String key, String defValue) {
        checkInitialized();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = Uri.parse(uriPrefix + "/string/" + key);
        String result = contentResolver.getType(uri);
        // Both a null result and the literal text "null" count as no value and return defValue.
        if (result == null || result.equals("null")) {
            result = defValue;
        }
        return result;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        checkInitialized();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = Uri.parse(uriPrefix + "/boolean/" + key);
        String r = contentResolver.getType(uri);
        boolean result = defValue;
        if (r != null && !r.equals("null")) {
            // Any text other than "true", ignoring case, parses to false.
            result = Boolean.parseBoolean(r);
        }
        return result;
    }

    public static long getLong(String key, long defValue) {
        checkInitialized();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = Uri.parse(uriPrefix + "/long/" + key);
        String r = contentResolver.getType(uri);
        long result = defValue;
        if (r != null && !r.equals("null")) {
            // Text that is not a valid long makes Long.parseLong throw a NumberFormatException to
            // the caller.
            result = Long.parseLong(r);
        }
        return result;
    }
}
