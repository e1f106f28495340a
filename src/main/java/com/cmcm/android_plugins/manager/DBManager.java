/*
 * Keeps one greenDAO database, named by DB_NAME, in static state shared by the whole process. init
 * builds an open helper, then initDatabase opens a writable database and builds the DaoMaster and
 * DaoSession from it. getDbSession reopens lazily while the handle is still null, using a
 * double-checked lock on the class. getDao finds a DAO on the session by reflection. init must run
 * first: without a helper, initDatabase fails inside its catch, and getDao returns null while no
 * session exists.
 */
package com.cmcm.android_plugins.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cmcm.android_plugins.RuntimeCheck;
import com.cmcm.android_plugins.dao.DaoMaster;
import com.cmcm.android_plugins.dao.DaoSession;
import com.cmcm.android_plugins.noti.Noti;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

import java.lang.reflect.Method;

public class DBManager {

    private static final String Tag = DBManager.class.getSimpleName();
    public final static String DB_NAME = "pick_love_db";
    private static DaoSession mDaoSession;
    private static DaoMaster.OpenHelper mOpenHelper;
    private static DaoMaster mDaoMaster;
    /**
     * Volatile because getDbSession reads it outside the lock as its "already opened" flag.
     */
    private static volatile SQLiteDatabase mDb;

    public static void init(Context context) {
        mOpenHelper = new DaoMaster.OpenHelper(context, DB_NAME) {

            @Override
            public void onCreate(Database db) {
                super.onCreate(db);
            }
        };
        initDatabase();
        Log.d(Tag, "---- init dao helper --- " + RuntimeCheck.getProcessName(context) + "mDb" + mDb);
    }


    private static void initDatabase() {
        try {
            mDb = mOpenHelper.getWritableDatabase();
            mDaoMaster = new DaoMaster(mDb);
            mDaoSession = mDaoMaster.newSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(Tag, "---- dao helper create db --- mDb" + mDb);
    }

    private static DaoSession getDbSession() {
        if (mDb == null) {
            synchronized (DBManager.class) {
                if (mDb == null) {
                    initDatabase();
                }
            }
        }

        return mDaoSession;
    }

    public static SQLiteDatabase getDb() {
        return mDb;
    }

    public static <T extends AbstractDao> T getDao(Class<Noti> clz) {
        if (clz == null) {
            Log.d(Tag, "#getDao clz is null.");
            return null;
        }

        if (mDaoSession == null) {
            Log.e(Tag, "#getDao, please call initDatabase().");
            return null;
        }

        // The getter name comes from the class's simple name, so Noti resolves to a method named
        // getNotiDao declared on the session's runtime class.
        String daoGetMethodName = "get" + clz.getSimpleName() + "Dao";
        try {
            Method daoGetMethod = mDaoSession.getClass().getDeclaredMethod(daoGetMethodName);
            return (T) daoGetMethod.invoke(mDaoSession);
        } catch (Exception e) {
            Log.e(Tag, "#getDao: no found the dao for " + clz.getSimpleName());
            Log.e(Tag, "#getDao " + e.toString());
        }

        return null;
    }
}
