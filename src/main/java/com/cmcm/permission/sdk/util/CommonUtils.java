/*
 * Helpers for opening UTF-8 JSON readers on files or assets, starting activities without letting
 * exceptions escape, measuring display and bar heights, reading the Android ID and its last hex
 * digit, and reading the current process name from /proc.
 */
package com.cmcm.permission.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

public class CommonUtils {


    /**
     * Returns null if the file is missing or cannot be opened. Otherwise the caller owns the
     * reader, and closing it closes the file.
     */
    public static JsonReader getJsonReaderFromFile(File fileDir, String filename) {
        JsonReader reader=null;

        try {
            File  configFile=new File(fileDir, filename);
            if(!configFile.exists())
                return null;

            reader = new JsonReader(new InputStreamReader(new FileInputStream(configFile),"UTF-8"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return reader;
    }

    /**
     * Same as the File overload, but the directory is given as a path string.
     */
    public static JsonReader getJsonReaderFromFile(String jsonDir, String filename) {
        JsonReader reader=null;

        try {
            File  configFile=new File(jsonDir, filename);
            if(!configFile.exists())
                return null;

            reader = new JsonReader(new InputStreamReader(new FileInputStream(configFile),"UTF-8"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return reader;
    }

    /**
     * Returns null on any failure, including a missing asset. The asset stream is closed when the
     * returned reader is closed.
     */
    public static JsonReader getJsonReaderFromAssets(Context context, String assetFilename) {
        AssetManager am = context.getResources().getAssets();
        InputStream is = null;

        JsonReader reader = null;

        try {
            is = am.open(assetFilename);
            reader = new JsonReader(new InputStreamReader(is,"UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reader;
    }

    /**
     * Returns false for null arguments or if startActivity throws, for example when no activity
     * matches the intent.
     */
    public  static boolean startActivity(Context context, Intent intent){

        if(context == null || intent == null)
            return false;
        try{
            context.startActivity(intent);
            return true;
        }catch (Exception e){
            return false;
        }
    }
    /**
     * CLEAR_TOP removes the activities above an existing instance of cls, and NEW_TASK lets a
     * non-Activity context launch it. fixtype goes along as an extra.
     */
    public static void clearActivitiesOverMe(Context context,Class cls ,int fixtype){
        Intent intent=new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fixtype",fixtype);
        context.startActivity(intent);
    }

    /**
     * The _extra_exit extra is added only when isFinishFather is true; otherwise this behaves like
     * the three-argument overload.
     */
    public static void clearActivitiesOverMe(Context context,Class cls ,int fixtype,boolean isFinishFather){
        Intent intent=new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fixtype",fixtype);
        if(isFinishFather){
            intent.putExtra("_extra_exit",true);
        }
        context.startActivity(intent);
    }
    /**
     * Checks whether any activity can handle the intent; context must not be null.
     */
    public static boolean isIntentExist(Context context,Intent intent){
        if(intent == null)
            return false;

        PackageManager pm = context.getPackageManager();

        if (pm.resolveActivity(intent, 0) == null) {
            return false;
        }

        return true;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 if it is not
     * found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Full display height minus usable height, which is the height of the bottom bar: 1920 real
     * and 1794 usable gives 126.
     */
    public static int getBottomStatusHeight(Context context) {
        int totalHeight = getDpi(context);
        int contentHeight = getScreenHeight(context);
        return totalHeight - contentHeight;
    }



    /**
     * Returns the full physical display height in pixels, not a density. getRealMetrics is called
     * by reflection, and the method returns 0 if that fails.
     */
    public static int getDpi(Context context) {
        int dpi = 0;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        @SuppressWarnings({ "rawtypes", "unchecked" })
        Class c;

        try {
            c = Class.forName("android.view.Display");

            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            dpi = displayMetrics.heightPixels ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }
    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Context context) {
        WindowManager windowManage = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManage.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    public static String getAndroidId(Context ctx) {
        if (null == ctx) {
            return "";
        }

        String androidId = "";
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        try {
            // Any exception yields an empty string.
            return Settings.System.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    //获取AndroidId的最后一位的16进制的值
    public static int getAndroidIdLastOne(Context ctx) {
        String androidId = getAndroidId(ctx);
        int ret = 0;
        if (androidId==null || androidId.length()<=0) {
            return ret;
        }
        try {
            androidId = androidId.substring(androidId.length()-1);
            ret = Integer.parseInt(androidId, 16);
        } catch (Exception e) {
            e.printStackTrace();
            ret = 0;
        }
        return ret;
    }

    /**
     * Returns false if the launch throws ActivityNotFoundException, SecurityException or
     * NullPointerException, such as when act is null.
     */
    public static boolean startActivityForResult(Activity act,Intent it,int flag){
        try{
            act.startActivityForResult(it,flag);
            return true;
        }catch (ActivityNotFoundException e){
        }catch (SecurityException e){
        }catch (NullPointerException e){
        }

        return false;
    }

    /**
     * /proc/self/cmdline holds the process name padded with NUL characters; trim removes them
     * because they fall below the space character. Returns "" on any failure.
     */
    public static String getProcessName() {
        File cmdlineFile = new File("/proc/self/cmdline");
        if (cmdlineFile.exists() && !cmdlineFile.isDirectory()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(
                        new FileInputStream(cmdlineFile)));
                String line = reader.readLine();
                if (!TextUtils.isEmpty(line)) {
                    return line.trim();
                }
            } catch (Exception e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return "";
    }
}
