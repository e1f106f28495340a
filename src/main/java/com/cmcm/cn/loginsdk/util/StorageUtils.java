/*
 * Finds the path of the XML file that holds saved users, in a usercache folder under the app's
 * private files directory, and creates that folder when it is missing. The result is computed once
 * and kept in a static field for later calls.
 */
package com.cmcm.cn.loginsdk.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;

public class StorageUtils {
	
	/**
	 * Each of these constants starts with a separator, so it can be appended directly to a
	 * directory path.
	 */
	public final static String SAVEPATH_DATAPART = File.separator + "usercache";
	private final static String SAVEPATH_SDPART = File.separator + "cleanmaster_cn" + File.separator + "usercache";
	public final static String USER_FILE = File.separator + "userinfo.xml";
	
	/**
	 * Set by creatRoot to the usercache folder under the private files directory.
	 */
	private static String mSdcardPath = "";
	
	/**
	 * Cached result of getSavePath; it stays null when building it fails, so the next call tries
	 * again.
	 */
	private static File pathFile;
	
	private StorageUtils() {}
	
	/**
	 * Example: if the files directory is /x/files, the result is /x/files/usercache/userinfo.xml;
	 * only the folder is created here, not the file.
	 */
	public static File getSavePath(Context context) {
		if (context == null)
			return null;

		if (pathFile != null)
			return pathFile;
		
		try {
			File rootPath = creatRoot(context);
			pathFile = new File(rootPath.getPath() + USER_FILE);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return pathFile;
	}
	
	private static File creatRoot(Context context) {
		// Account tokens stay in the app's private files, never on shared external storage.
		mSdcardPath = getFilesDir(context).getPath() + SAVEPATH_DATAPART;
		
		File rootPath = new File(mSdcardPath);
		if (!rootPath.exists()) {
			// mkdirs also creates missing parent folders; the same File is returned whether or not
			// it succeeds.
			rootPath.mkdirs();
		}
		
		return rootPath;
	}
	
	private static String getSdcardPath(Context context) {
		if (!TextUtils.isEmpty(mSdcardPath))
			return mSdcardPath;

		try {
			if (getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
				String[] mPath = ReflectUtil.invoke("getVolumePaths", sm, String[].class, null, null);
				if (mPath != null && mPath.length >= 2) {
					if (checkSDCardMount(context, mPath[0])) {
						mSdcardPath = mPath[0];
					}
					if (TextUtils.isEmpty(mSdcardPath) && checkSDCardMount(context, mPath[1])) {
						mSdcardPath = mPath[1];
					}
				}
			}
		} finally {
			if (TextUtils.isEmpty(mSdcardPath)) {
				mSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			}
		}
		
		return mSdcardPath;
	}
	
	private static boolean checkSDCardMount(Context context, String path) {
		if (path == null) {
	        return false;
	    }
		
        if (getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        	String state = "";
        	try {
				state = ReflectUtil.invoke("getVolumeState", sm, String.class, new Class[]{String.class}, new Object[]{path});
			} catch (IllegalArgumentException e) {
				return false;
			}
        	
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                return true;
            }
        } else {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return true;
            }
        	
        }
        
        return false;
    }
	
	private static int getSdkVersion(){
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * When the context call throws or gives null, builds a path under /data/data from the package
	 * name, so creatRoot always gets a directory.
	 */
	private static File getFilesDir(Context context) {
    	File fileDir = null;
    	try {
    		fileDir = context.getFilesDir().getAbsoluteFile();
		} catch (Throwable e) {}
    	
    	if (fileDir == null)
    		fileDir = new File(File.separator + "data" + File.separator + "data" + File.separator + context.getPackageName() + File.separator + "files"); 
    	
    	return fileDir;
	}
	
}
