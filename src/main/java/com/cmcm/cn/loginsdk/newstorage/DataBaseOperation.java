/*
 * Wraps a readable and a writable SQLiteDatabase taken from DBHelper so that queries, inserts,
 * updates and deletes never throw to the caller. Each write, and the query that takes a limit,
 * runs in its own transaction that is marked successful only after the call returns, so a failure
 * rolls it back. Any Throwable is printed and a default result is returned instead.
 */
package com.cmcm.cn.loginsdk.newstorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseOperation {

	/**
	 * Both handles stay null if opening fails in the constructor; every method then fails inside
	 * its try and returns its default.
	 */
	private SQLiteDatabase mReadDataBase;
	private SQLiteDatabase mWriterDataBase;
	
	/**
	 * Catches a failure to open either handle, so construction always succeeds; if the readable
	 * open throws, the writable one is never attempted.
	 */
	public DataBaseOperation(Context context) {
		try {
			mReadDataBase = DBHelper.getDBHelper(context).getReadableDatabase();
			mWriterDataBase = DBHelper.getDBHelper(context).getWritableDatabase();
		} catch (Throwable e) {
			e.printStackTrace();
		} 
	}
	
    /**
     * Runs without a transaction and returns null when the query throws or the read handle was
     * never opened.
     */
    public Cursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy){
    	Cursor cursor = null;
    	try {
		    cursor = mReadDataBase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		} catch (Throwable e) {
			e.printStackTrace();
		}
    	
		return cursor;
    }
    
    public Cursor query(boolean distinct, String table, String[] columns,
    		String selection, String[] selectionArgs, String groupBy,
    		String having, String orderBy, String limit) {
    	Cursor cursor = null;
    	try {
    		mReadDataBase.beginTransaction();
    		cursor = mReadDataBase.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    		mReadDataBase.setTransactionSuccessful();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally{
			// Without the null check, a missing handle would throw a second exception out of
			// finally, past the catch.
			if (mReadDataBase != null) 
				mReadDataBase.endTransaction();
		}
    	
		return cursor;
	}

	/**
	 * Returns the number of deleted rows, or 0 when the delete throws, so 0 can't tell a failure
	 * from no match.
	 */
	public int delete(String table, String whereClause, String[] whereArgs){
		int row = 0;
		
		try {
			mWriterDataBase.beginTransaction();
		    row = mWriterDataBase.delete(table, whereClause, whereArgs);
		    mWriterDataBase.setTransactionSuccessful();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally{
			if (mWriterDataBase != null) 
				mWriterDataBase.endTransaction();
		}
		
		return row;
	}

	public long insert(String table, String nullColumnHack,
			ContentValues values){
		// -1 as SQLiteDatabase gives for a failed insert
		long row = -1;
		
		try {
			mWriterDataBase.beginTransaction();
			row = mWriterDataBase.insert(table, nullColumnHack, values);
			mWriterDataBase.setTransactionSuccessful();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally{
			if (mWriterDataBase != null) 
				mWriterDataBase.endTransaction();
		}
		
		return row;
	}
	
    /**
     * Like delete, returns the changed row count, or 0 on any failure.
     */
    public int update(String table, ContentValues values, String whereClause,
            String[] whereArgs) {
    	
    	int row = 0;
    	
    	try {
    		mWriterDataBase.beginTransaction();
    		row = mWriterDataBase.update(table, values, whereClause, whereArgs);
    		mWriterDataBase.setTransactionSuccessful();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally{
			if (mWriterDataBase != null) 
				mWriterDataBase.endTransaction();
		}
		
		return row;
	}
	
}
