/*
 * Exposes the "userinfo" table through a ContentProvider at the accountshare authority, with URIs
 * for the whole table ("user") and for a single account ("user/#"). Query, update and delete go
 * straight to DataBaseOperation; the single-account form adds an accountId condition to the
 * caller's selection. Insert accepts only the whole-table URI. It tags the row with the calling
 * package and a login flag, then does the write on a worker thread. When a CM app supplies no
 * access token, the write waits until CloudDataProcess returns one from the decoded "token" value.
 */
package com.cmcm.cn.loginsdk.newstorage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.callback.AccessTokenObtentionCallback;
import com.cmcm.cn.loginsdk.login.cloud.CloudDataProcess;
import com.cmcm.cn.loginsdk.util.ThreadUtils;
import com.cmcm.cn.loginsdk.util.Utils;
import com.cmcm.cn.loginsdk.util.security.CyptoUtils;

public class AccountSourceProvider extends ContentProvider {

    /**
     * Must match the authority declared for this provider, or the URI matcher below matches
     * nothing.
     */
    public static final String AUTORITY = "com.cleanmaster.mguard_cn.accountshare";
    public static final String TABLE_USER_NAME = "user";
    public static final String TABLE_USER_NAMES = "user/#";
    /**
     * Created in onCreate; every table operation goes through it.
     */
    private DataBaseOperation dataBaseOperation = null;
    private static final int AUTORITY_CODE_ALL = 2;
    private static final int AUTORITY_CODE_ALONE = 1;
    /**
     * Maps "user/#" to AUTORITY_CODE_ALONE and "user" to AUTORITY_CODE_ALL; any other URI yields
     * NO_MATCH.
     */
    private static UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        mUriMatcher.addURI(AUTORITY, TABLE_USER_NAMES, AUTORITY_CODE_ALONE);
        mUriMatcher.addURI(AUTORITY, TABLE_USER_NAME, AUTORITY_CODE_ALL);
    }

    @Override
    public boolean onCreate() {
        dataBaseOperation = new DataBaseOperation(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        switch (mUriMatcher.match(uri)) {
            case AUTORITY_CODE_ALONE:
                String id = "accountId=" + ContentUris.parseId(uri);
                if (!TextUtils.isEmpty(selection)) {
                    selection = selection + " and " + id;
                } else {
                    selection = id;
                }
                c = dataBaseOperation.query("userinfo", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case AUTORITY_CODE_ALL:
                c = dataBaseOperation.query("userinfo", projection, selection, selectionArgs, null, null, sortOrder);
                break;
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        String str = null;
        switch (mUriMatcher.match(uri)) {
            case AUTORITY_CODE_ALONE:
                str = "vnd.android.cursor.item/user";
                break;
            case AUTORITY_CODE_ALL:
                str = "vnd.android.cursor.dir/user";
                break;
            // Unlike the other operations, getType rejects unknown URIs by throwing instead of
            // returning null.
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
        return str;
    }

    @Override
    public Uri insert(Uri uri, final ContentValues values) {
        Uri ret = null;
        switch (mUriMatcher.match(uri)) {
            // Inserting through a single-account URI does nothing and returns null.
            case AUTORITY_CODE_ALONE:
                break;
            case AUTORITY_CODE_ALL:
                if (null == values) {
                    return uri;
                }

                if (null == getContext()) {
                    return uri;
                }

                // Must run before the values are stored, so the "login" flag is part of the row
                // written on the worker thread.
                setAccountFlag(values);

                ret = uri;
                // Records which package wrote the row.
                values.put("userflag", getContext().getPackageName());
                boolean inQuerying = getAccountAccessToken(values);

                // The direct insert happens only when the worker task could not be submitted;
                // otherwise the runnable does the insert, avoiding a duplicate row.
                if (!inQuerying) {
                    dataBaseOperation.insert("userinfo", null, values);
                }
                break;
        }
        return ret;
    }

    private void setAccountFlag(ContentValues values) {
        // With no current login account, the incoming row is marked as the logged-in one.
        UserInfoBean bean = AccountUserProxy.getAccountUserProxy(getContext()).getLoginAccount();
        if (bean == null && null != values) {
            values.put("login", "1");
        }
    }

    // Stores the values on a worker thread, fetching an access token first when one is missing.
    private boolean getAccountAccessToken(final ContentValues values) {
        boolean inQuerying = false;
        try {
            ThreadUtils.getThread().execute(new Runnable() {
                @Override
                public void run() {
                    // The stored token is read from "accestoken"; an empty one triggers a fetch
                    // only inside a CM app.
                    String accessToken = values == null ? "" : (String) values.get("accestoken");
                    if (TextUtils.isEmpty(accessToken) && Utils.isCMApp(getContext())) {
                        CloudDataProcess cloudData = new CloudDataProcess(getContext());
                        // The "token" value is stored encoded and is decoded before the token
                        // request.
                        cloudData.procressToken(CyptoUtils.decode(values.getAsString("token")), new AccessTokenObtentionCallback() {

                            @Override
                            public void onObtention(String token) {
                                setAccessToken(token, values);
                            }

                            @Override
                            public void onError(String error) {
                            }

                        });
                    } else if (values != null) {
                        // Rows that already carry an access token, or come from a non-CM app, are
                        // inserted at once.
                        dataBaseOperation.insert("userinfo", null, values);
                    }
                }
            });
            // Reached only if execute did not throw, which tells insert that the worker now owns
            // the write.
            inQuerying = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return inQuerying;
    }

    /**
     * Stores the fetched token encoded, matching how "accestoken" is read back elsewhere. An empty
     * token skips the insert.
     */
    private void setAccessToken(String token, ContentValues values) {
        if (!TextUtils.isEmpty(token)) {
            values.put("accestoken", CyptoUtils.encode(token));
            dataBaseOperation.insert("userinfo", null, values);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        switch (mUriMatcher.match(uri)) {
            case AUTORITY_CODE_ALONE:
                // Same accountId narrowing as in query, so only rows of that account are deleted.
                String id = "accountId=" + ContentUris.parseId(uri);
                if (!TextUtils.isEmpty(selection)) {
                    selection = selection + " and " + id;
                } else {
                    selection = id;
                }
                count = dataBaseOperation.delete("userinfo", selection, selectionArgs);
                break;
            case AUTORITY_CODE_ALL:
                count = dataBaseOperation.delete("userinfo", selection, selectionArgs);
                break;
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        switch (mUriMatcher.match(uri)) {
            case AUTORITY_CODE_ALONE:
                // Same accountId narrowing as in query, so only rows of that account are updated.
                String id = "accountId=" + ContentUris.parseId(uri);
                if (!TextUtils.isEmpty(selection)) {
                    selection = selection + " and " + id;
                } else {
                    selection = id;
                }
                count = dataBaseOperation.update("userinfo", values, selection, selectionArgs);
                break;
            case AUTORITY_CODE_ALL:
                count = dataBaseOperation.update("userinfo", values, selection, selectionArgs);
                break;
        }
        // Zero when the URI does not match or no row meets the selection.
        return count;
    }

}
