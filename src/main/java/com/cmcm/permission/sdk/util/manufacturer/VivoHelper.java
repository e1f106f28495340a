/*
 * Reads the host app's float-window, shortcut, background-start, locked-screen and auto-start
 * permission states from vivo and iQOO system content providers, and builds explicit intents to
 * the matching settings screens. Each provider check matches the caller's package name in a
 * pkgname column, either by a selection argument or by walking every row, and closes its cursor in
 * a finally block. Failures become a fixed fallback value instead of propagating. Version
 * detection combines the ro.vivo.os.build.display.id property with the installed version code of
 * com.iqoo.secure. getAutoSetupJumpIntent uses those version checks to pick a target activity and
 * isIntentAvailable to confirm it resolves.
 */
package com.cmcm.permission.sdk.util.manufacturer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.cmcm.permission.sdk.rom.RomInfoManager;
import com.cmcm.permission.sdk.util.DeviceUtils;
import com.cmcm.permission.sdk.util.LogUtils;
import com.cmcm.permission.sdk.util.SystemProperties;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class VivoHelper {

    public static final String QUERY_FLOAT_WINDOW_PERMISSION_STATE_URI = "content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp";
    public static final String QUERY_INSTALL_SHORTCUT_PERMISSION_STATE_URI = "content://com.bbk.launcher2.settings/favorites?notify=false";

    /**
     * Return codes of queryInstallShortCutPermissionState; only PERMISSION_ALLOWED is compared
     * against in this class, and PERMISSION_UNDEFINED is what a caller gets when no row matches.
     */
    public static final int PERMISSION_ALLOWED = 0;
    public static final int PERMISSION_ALWAYS_DISABLE = 1;
    public static final int PERMISSION_ALWAYS_ASK = 2;
    public static final int PERMISSION_UNDEFINED = 3;

    public static boolean isVivoNeedApplyFloatWindowPermission() {
        return isAboveFunTouchOSV2_5();
    }

    public static boolean isAboveFunTouchOSV2_5() {
        return DeviceUtils.isAboveFunTouchOSV2_5();
    }
    
    /*
     * vivo funtouch tab 我的app   -->  应用浮窗查询，返回是否允许
     */
    public static boolean isAllowFloatWindow(Context context) {
        // Walks every provider row instead of filtering by selection, so the cost grows with the
        // number of listed apps.
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse(QUERY_FLOAT_WINDOW_PERMISSION_STATE_URI),
                        null, null, null, null);
            if (null != cursor) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(cursor.getColumnIndex("pkgname"));
                    int currentlmode = cursor.getInt(cursor.getColumnIndex("currentlmode"));
                    if (!TextUtils.isEmpty(name)) {
                        // Needs an exact, case-sensitive match with the host package name; rows
                        // with an empty pkgname are skipped before comparing.
                        if (name.compareTo(context.getPackageName()) == 0) {
                            //allowed == 0
                            if (currentlmode == 0) {
                                // Returning here still runs the finally block, so the cursor is
                                // closed on this early exit too.
                                return true;
                            }
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // Reached when no row matches with mode 0, when the provider returns null, or after any
        // exception.
        return false;
    }

    /**
     * 悬浮窗权限
     * @param context
     * @return
     */
    public static boolean checkFloatWindow(Context context) {
        // uris[i] pairs with modes[i]: the first provider stores the state in currentmode, the
        // fallback provider in currentlmode.
        String[] uris = new String[]{
                "content://com.vivo.permissionmanager.provider.permission/float_window_apps", 
                QUERY_FLOAT_WINDOW_PERMISSION_STATE_URI
        };
        String[] modes = new String[]{"currentmode", "currentlmode"};
        Cursor cursor = null;
        for(int i = 0; i < uris.length; ++i){
            try {
                cursor = context.getContentResolver().query(Uri.parse(uris[i]), null, "pkgname=?", new String[]{context.getPackageName()}, null);
                // A null cursor or no row for this package skips to the next provider, so a device
                // exposing neither provider reports the permission as held.
                if(cursor != null && cursor.getCount() != 0&& cursor.moveToNext()) {
                    int currentstate = cursor.getInt(cursor.getColumnIndex(modes[i]));
                    // A value of 1 from either provider denies at once; any other value, such as
                    // 0, moves on to the next provider, and true comes only after both have been
                    // tried.
                    if(currentstate == 1){
                        return false;
                    } else {
                        continue;
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
                // Any provider failure, such as a missing column making getColumnIndex return -1,
                // reports the permission as not held.
                return false;
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return true;
    }
    
	public static boolean isAllowInstallShortCut(Context context) {
		return VivoHelper.PERMISSION_ALLOWED == queryInstallShortCutPermissionState(
				context);
	}    
	
	@SuppressWarnings("ResourceType")
    public static int queryInstallShortCutPermissionState(Context context) {
        // Starts as PERMISSION_UNDEFINED and stays so when the provider returns null, no row
        // matches, or the query throws first.
        int i = PERMISSION_UNDEFINED;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse(QUERY_INSTALL_SHORTCUT_PERMISSION_STATE_URI),
                        null, null, null, null);
            if (null != cursor) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String intent = cursor.getString(cursor.getColumnIndex("intent"));
                    int fuzzyQueryPermission = cursor.getInt(cursor.getColumnIndex("shortcutPermission"));
                    // Launcher rows are matched by their intent text beginning with the host
                    // package name rather than by an exact package column.
                    if (!TextUtils.isEmpty(intent) && intent.startsWith(context.getPackageName())) {
                        // Keeps only the low four bits of the stored value; for example 18 (binary
                        // 10010) yields 2, which is PERMISSION_ALWAYS_ASK.
                        i = 15 & fuzzyQueryPermission;
                    }
                    // Stops at the first matching row that reports 0; otherwise the last matching
                    // row's value wins, and non-matching rows leave i untouched.
                    if (i == 0) {
                        break;
                    } else {
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }    
        return i;
	}

	/**
	 * True for exactly one Build.MODEL string, compared with TextUtils.equals, so other devices
	 * are never treated as full-screen here.
	 */
	public static boolean isVivoFullScreenDevice() {
		if (TextUtils.equals("vivo X21UD A", Build.MODEL)) {
			return true;
		}
		return false;
	}
	
	/**
	 * getRightAutoSetupIntent compares the matched ROM id against this constant.
	 */
	public static final int ROM_ID_OLD_OPPO_ROM = 20;

	public static float getOsVersion() {
		try {
			// The property value is split on underscore and the second piece parsed as a float, so
			// "X_3.1" gives 3.1. The default text has no underscore, so index 1 throws and 0 is
			// returned.
			String version = SystemProperties.get("ro.vivo.os.build.display.id",
					"unkonw");
			LogUtils.e("vivo", "version = " + version);
			String versionName = version.split("_")[1];
			return Float.parseFloat(versionName);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	public static boolean isNeedBackpopPermission() {
		LogUtils.e("Vivo", "os version = " + getOsVersion());
		// Reads the property twice, once for the log line and once for the comparison; a missing
		// or unparsable version gives 0, which is below 3.1.
		return getOsVersion() >= 3.1f;
	}	
	
    public static Intent getAutoSetupJumpIntent(Context context) {
        Intent intent = new Intent();
        // Tries the first activity; if it does not resolve, a second; then a third that also gets
        // the host package name as an extra.
        if (isIqooSecure4or5(context)) {
        	intent.setClassName("com.iqoo.secure", 
        			"com.iqoo.secure.safeguard.PurviewTabActivity");
            if (!isIntentAvailable(context, intent)) {
            	intent.setClassName("com.vivo.permissionmanager", 
            			"com.vivo.permissionmanager.activity.PurviewTabActivity");
                if (!isIntentAvailable(context, intent)) {
                	intent.setClassName("com.vivo.permissionmanager", 
                			"com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                	intent.putExtra("packagename", context.getPackageName());
                }
            }
            
        } else if (isIqooSecure2(context)) {
            intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainGuideActivity");
        } else {
            intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
        }
        
        // A final resolve check turns every branch into null when its chosen activity is not
        // installed, so callers must handle a null intent.
        if (!isIntentAvailable(context, intent)) {
            intent = null;
        }
        
        return intent;
    }
	
	/**
	 * Passes the given intent through unchanged unless the context is non-null, the matched ROM id
	 * equals ROM_ID_OLD_OPPO_ROM and the intent is non-null; only then is it replaced, possibly by
	 * null.
	 */
	public static Intent getRightAutoSetupIntent(Context context, Intent intent) {
        if (null == context) {
            return intent;
        }
        if (RomInfoManager.getInstance(context).getMatchedRomId(false) != ROM_ID_OLD_OPPO_ROM) {
            return intent;
        }
        if (intent == null) {
            return intent;
        }
        return getAutoSetupJumpIntent(context);
	}	
	
	public static boolean isIqooSecure4or5(Context context) {
		return isIqooSecure4(context) || isIqooSecure5(context);
	}
	
	public static boolean isIqooSecure4(Context context) {	
		boolean ret = false;
		do {
			if (!isFuntouchOS()) {
				break;
			}
			int versionCode = getVersionCode(context, "com.iqoo.secure");
			// The leading digit is read as the major version whatever the code's length: 412345
			// falls in 400000 to 499999 and 4512 in 4000 to 4999, both true. Codes below 100,
			// including the -1 for a missing package, match no branch and give false.
			if (versionCode >= 100000) {
				ret =  versionCode >= 400000 && versionCode < 500000;
			} else if (versionCode >= 10000) {
				ret = versionCode >= 40000 && versionCode < 50000;
			} else if (versionCode >= 1000) {
				ret = versionCode >= 4000 && versionCode < 5000;
			} else if (versionCode >= 100) {
				ret = versionCode >= 400 && versionCode < 500;
			}
		} while (false);		
		
		return ret;
	}

	public static boolean isIqooSecure5(Context context) {	
		boolean ret = false;
		do {
			if (!isFuntouchOS()) {
				break;
			}
			// Same digit-length scaling as isIqooSecure4, with the window moved to major version
			// 5.
			int versionCode = getVersionCode(context, "com.iqoo.secure");
			if (versionCode >= 100000) {
				ret =  versionCode >= 500000 && versionCode < 600000;
			} else if (versionCode >= 10000) {
				ret = versionCode >= 50000 && versionCode < 60000;
			} else if (versionCode >= 1000) {
				ret = versionCode >= 5000 && versionCode < 6000;
			} else if (versionCode >= 100) {
				ret = versionCode >= 500 && versionCode < 600;
			}
		} while (false);		
		
		return ret;
	}
	
	public static boolean isIqooSecure3or4(Context context) {	
		boolean ret = false;
		do {
			if (!isFuntouchOS()) {
				break;
			}
			// Accepts major versions 3 and 4 with the same scaling, for example 35000 (five
			// digits) falls in 30000 to 49999.
			int versionCode = getVersionCode(context, "com.iqoo.secure");
			if (versionCode >= 100000) {
				ret =  versionCode >= 300000 && versionCode < 500000;
			} else if (versionCode >= 10000) {
				ret = versionCode >= 30000 && versionCode < 50000;
			} else if (versionCode >= 1000) {
				ret = versionCode >= 3000 && versionCode < 5000;
			} else if (versionCode >= 100) {
				ret = versionCode >= 300 && versionCode < 500;
			}
		} while (false);		
		
		return ret;
	}
	
    public static boolean isIqooSecure2or3or4(Context context) {
		boolean ret = false;
		do {
			if (!isFuntouchOS()) {
				break;
			}
			// Accepts major versions 2 through 4 with the same scaling.
			int versionCode = getVersionCode(context, "com.iqoo.secure");
			if (versionCode >= 100000) {
				ret =  versionCode >= 200000 && versionCode < 500000;
			} else if (versionCode >= 10000) {
				ret = versionCode >= 20000 && versionCode < 50000;
			} else if (versionCode >= 1000) {
				ret = versionCode >= 2000 && versionCode < 5000;
			} else if (versionCode >= 100) {
				ret = versionCode >= 200 && versionCode < 500;
			}
		} while (false);		
		
		return ret;
    }
	
    public static boolean isIqooSecure2or3(Context context) {
		boolean ret = false;
		do {
			if (!isFuntouchOS()) {
				break;
			}
			int versionCode = getVersionCode(context, "com.iqoo.secure");
			// Only three- and four-digit codes are scaled here, so a code such as 25000 gives
			// false.
			if (versionCode >= 1000) {
				ret = versionCode >= 2000 && versionCode < 4000;
			} else if (versionCode >= 100) {
				ret = versionCode >= 200 && versionCode < 400;
			}
		} while (false);		
		
		return ret;
    }
	
    public static boolean isIqooSecure3(Context context) {
		boolean ret = false;
		do {
			if (!isFuntouchOS()) {
				break;
			}
			int versionCode = getVersionCode(context, "com.iqoo.secure");
			// Only four-digit codes are checked, with no scaling; 350 or 35000 both give false.
			ret = versionCode >= 3000 && versionCode < 4000;
		} while (false);		
		
		return ret;
    }
    
    public static boolean isIqooSecure2(Context context) {
		boolean ret = false;
		do {
			if (!isFuntouchOS()) {
				break;
			}
			int versionCode = getVersionCode(context, "com.iqoo.secure");
			// Only three- and four-digit codes are scaled; 2500 and 250 are true, 25000 is false.
			if (versionCode >= 1000) {
				ret = versionCode >= 2000 && versionCode < 3000;
			} else if (versionCode >= 100) {
				ret = versionCode >= 200 && versionCode < 300;
			}
		} while (false);		
		
		return ret;
    }    
    
    public static Intent getHighPowerSettingIntent(Context context) {
        Intent intent = new Intent();
        // Returns null rather than an unresolvable intent when this activity is not present on the
        // device.
        intent.setClassName("com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity");
        if (!isIntentAvailable(context, intent)) {
            return null;
        }
        return intent;
    }

    private static boolean isIntentAvailable(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        // An explicitly named component yields a non-empty list only when that activity exists and
        // can be started with the default category.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
    
    public static int getVersionCode(Context context, String packageName) {        
    	int versionCode = -1;
    	try {
    		// Any failure, such as the package not being installed, leaves -1, which every version
    		// check above treats as no match.
    		versionCode = context.getPackageManager()
    				  .getPackageInfo(packageName, 0)
    				  .versionCode;
    	} catch (Exception e) {
    		
    	}
		return versionCode;
    }
    
	public static boolean isFuntouchOS() {
		String osFlag = getFuntouchOSFlag();
		// Matches case-insensitively anywhere in the property, so an empty or absent value means
		// not FuntouchOS.
		return !TextUtils.isEmpty(osFlag) && osFlag.toLowerCase().contains("funtouch");
	}
    
    private static String getFuntouchOSFlag() {
        return getSystemProperty("ro.vivo.os.build.display.id", "");
    }
    
    private static String getSystemProperty(String propName, String defaultValue) {
        String property = defaultValue;
        try {
            // SystemProperties is looked up by reflection, and each listed reflective failure
            // falls back to defaultValue.
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", new Class[] { String.class, String.class });
            // A static method is invoked, so the first argument to invoke plays no role in the
            // call.
            return (String) method.invoke(spClz, new Object[] { propName, defaultValue });
        } catch (ClassNotFoundException e) {
            return property;
        } catch (NoSuchMethodException e2) {
            return property;
        } catch (IllegalAccessException e3) {
            return property;
        } catch (IllegalArgumentException e4) {
            return property;
        } catch (InvocationTargetException e5) {
            return property;
        }
    }    
    
    /**
     * 是否有后台弹出界面权限
     * @param context
     * @return
     */
    public static boolean checkStartBgActivityPermission(Context context) {
        String column = "currentstate";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity"), new String[]{column}, "pkgname=?", new String[]{context.getPackageName()}, null);
            cursor.moveToFirst();
            // Only currentstate is projected, so column 0 is that value and 0 means granted; no
            // row for this package means not granted.
            if (cursor != null && cursor.getCount() > 0) {
                return cursor.getInt(0) == 0;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
    
    /**
     * 是否有锁屏显示权限
     * @param context
     * @return
     */
    public static boolean checkLockedScreenDisplayPermission(Context context) {
        String column = "currentstate";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Uri.parse("content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action"),
                    new String[]{column}, "pkgname=?", new String[]{context.getPackageName()}, null);
            // Falls back to the iQOO provider only when the first provider returns null, not when
            // it returns an empty result.
            if (cursor == null) {
                cursor = context.getContentResolver().query(
                        Uri.parse("content://com.iqoo.secure.provider.secureprovider/control_locked_screen_action"),
                        new String[]{column}, "pkgname=?", new String[]{context.getPackageName()}, null);
            }
            cursor.moveToFirst();
            if (cursor != null && cursor.getCount() > 0) {
                return cursor.getInt(0) == 0;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public static boolean isHaveScreenLockedDisplayPermission(Context context) {
        String column = "currentstate";
        boolean hasLockedDisplayPermission = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Uri.parse("content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action"),
                    new String[]{column}, "pkgname=?", new String[]{context.getPackageName()}, null);
            if (cursor == null) {
                cursor = context.getContentResolver().query(
                        Uri.parse("content://com.iqoo.secure.provider.secureprovider/control_locked_screen_action"),
                        new String[]{column}, "pkgname=?", new String[]{context.getPackageName()}, null);
            }
            // Reports only whether either provider answered with a cursor, ignoring its rows and
            // values, so this tells whether the setting exists rather than whether it is granted.
            hasLockedDisplayPermission = (cursor != null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasLockedDisplayPermission;
    }
    
    /**
     * 是否有后台弹出界面权限
     * @param context
     * @return
     */
    public static boolean isHaveStartBgActivityPermission(Context context) {
        String column = "currentstate";
        boolean hasBgActivityStartPermission = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity"),
                    new String[]{column}, "pkgname=?", new String[]{context.getPackageName()}, null);
            cursor.moveToFirst();
            // True whenever the query produced a cursor, whatever its rows; an exception leaves
            // the result false.
            hasBgActivityStartPermission = (cursor != null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasBgActivityStartPermission;
    }
    
    /**
     * 开机自启动权限判断
     *
     * @param context
     * @param isColorSafeCenter 是否为安全中心入口
     * @return
     */
    public static boolean checkAutoStartPermission(Context context, boolean isColorSafeCenter) {
        // Starts as granted, so a fallback query with no row while isColorSafeCenter is false
        // reports the permission as held.
        boolean hasPermission = true;
        Cursor allowStartUpSystemApp = null;
        try {
            String column = "currentstate";

            String vivoCheckUri = "content://com.vivo.permissionmanager.provider.permission/bg_start_up_apps";
            allowStartUpSystemApp = context.getContentResolver().query(Uri.parse(vivoCheckUri), new String[]{column}, "pkgname=?", new String[]{context.getPackageName()}, null);
            if (allowStartUpSystemApp == null){
                String iqooCheckUri = "content://com.iqoo.secure.provider.secureprovider/forbidbgstartappslist";
                //如果资源为空，就查询forbidbgstartappslist
                allowStartUpSystemApp = context.getContentResolver().query(Uri.parse(iqooCheckUri), null, "pkgname=?", new String[]{context.getPackageName()}, null);
                //安全中心入口下查询不到记录则视为无权限
                if (isColorSafeCenter && (allowStartUpSystemApp == null || allowStartUpSystemApp.getCount() == 0)){
                    return false;
                }
            } else if (allowStartUpSystemApp.getCount() == 0){
                return true;
            }

            if(allowStartUpSystemApp != null && allowStartUpSystemApp.getCount() != 0) {
                allowStartUpSystemApp.moveToFirst();
                // With the primary provider, column 0 is currentstate. The fallback query has a
                // null projection, so column 0 is whatever the provider's first column is, and
                // only 0 there counts as granted.
                int currentstate = allowStartUpSystemApp.getInt(0);
                hasPermission = currentstate == 0;
            }
        }catch (Exception ex) {
            // Any failure while querying or reading reports the permission as not held.
            hasPermission = false;
        } finally {
            if (allowStartUpSystemApp != null) {
                allowStartUpSystemApp.close();
            }
        }
        return hasPermission;
    }    

}
