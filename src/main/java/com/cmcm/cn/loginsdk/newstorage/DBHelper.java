/*
 * Creates and opens the SQLite file that holds the userinfo account table, through one helper
 * shared by the whole process. getDBHelper builds the helper on first use from the application
 * context, and onCreate makes the table the first time the file is opened.
 */
package com.cmcm.cn.loginsdk.newstorage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The account store: table userinfo of loginsdk_account.db.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "loginsdk_account.db";
    private static final int DB_VERSION = 1;
    /**
     * Only the synchronized getDBHelper writes this field, so two threads cannot create two
     * helpers.
     */
    private static DBHelper sInstance;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DBHelper getDBHelper(Context context) {
        if (sInstance == null) {
            sInstance = new DBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE userinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, accountId TEXT, nickName TEXT, "
                + "headIconUrl TEXT, gender TEXT, location TEXT, token TEXT, userflag TEXT, usersid TEXT, usersig TEXT, "
                + "accestoken TEXT, login TEXT, usertype INTEGER, logintime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
