/*
 * Works out whether the current app holds a permission, given one of the integer type codes below,
 * and answers allow, inquiry, refuse or unknown. It does this with runtime permission checks,
 * AppOps reflection, system-settings queries and PermissionHelper helpers. getPermissionState is
 * the entry point: below API 19 it answers RESULT_ALLOW outright, and otherwise it switches on the
 * type and delegates to a private check that reads the context stored by the constructor.
 * Subclasses override getPermissionState, ask a vendor service first and fall back to this
 * implementation, keeping their own answer whenever it returns RESULT_UNKNOWN. A separate path,
 * isHavePermissionWithType, tells whether PermissionHelper's rule list for a uid contains a type,
 * with a hard-coded fallback set.
 */
package com.cmcm.permission.sdk.permissioncheck;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.cmcm.permission.sdk.common.ApplicationContextInstance;
import com.cmcm.permission.sdk.modle.rulebean.PermissionRuleBean;
import com.cmcm.permission.sdk.util.PermissionHelper;
import com.cmcm.permission.sdk.util.SystemProperties;
import com.cmcm.permission.sdk.util.preference.PreferencesUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class CheckBase {

    /**
     * RESULT_ALLOW (0) and RESULT_REFUSE (-1) equal PackageManager.PERMISSION_GRANTED and
     * PERMISSION_DENIED, which lets checkCallingOrSelfPermission pass the framework value through
     * unchanged.
     */
    public static final int RESULT_ALLOW = 0;

    public static final int RESULT_INQUIRY = 1;

    public static final int RESULT_REFUSE = -1;

    public static final int RESULT_UNKNOWN = -2;

    /**
     * Type codes accepted by getPermissionState and isHavePermissionWithType; the numbering has
     * gaps, and a value with no case in the switch falls to default and reports RESULT_UNKNOWN.
     */
    public static final int PERMISSION_READ_PHONE_STATE = 1;
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 2;
    public static final int PERMISSION_READ_EXTERNAL_STORAGE = 3;
    public static final int PERMISSION_AUTO_START = 4;
    public static final int PERMISSION_FLOATWINDOW = 5;//悬浮窗权限
    public static final int PERMISSION_POST_NOTIFICATION = 8;//消息推送类型权限？
    public static final int PERMISSION_PROCESS_OUTGOING_CALLS = 9;
    public static final int PERMISSION_CALL_PHONE = 10;
    public static final int PERMISSION_READ_CALL_LOG = 11;
    public static final int PERMISSION_WRITE_CALL_LOG = 12;
    public static final int PERMISSION_DELETE_CALL_LOG = 13;
    public static final int PERMISSION_READ_SMS = 14;
    public static final int PERMISSION_WRITE_SMS = 15;
    public static final int PERMISSION_SEND_SMS = 16;
    public static final int PERMISSION_READ_NOTIFICATION_SMS = 17;

    public static final int PERMISSION_READ_MMS = 18;
    public static final int PERMISSION_WRITE_MMS = 19;
    public static final int PERMISSION_SEND_MMS = 20;

    public static final int PERMISSION_READ_CONTACTS = 21;
    public static final int PERMISSION_WRITE_CONTACTS = 22;
    public static final int PERMISSION_DELETE_CONTACTS = 23;

    public static final int PERMISSION_ACCESS_FINE_LOCATION = 24;
    public static final int PERMISSION_INSTALL_SHORTCUT = 26;

    public static final int PERMISSION_READ_CALENDAR = 27;
    public static final int PERMISSION_WRITE_CALENDAR = 28;
    public static final int PERMISSION_CAMERA = 29;
    public static final int PERMISSION_RECORD_AUDIO = 30;
    public static final int PERMISSION_WRITE_SYSTEM_SETTINGS = 31;
    public static final int PERMISSION_SCREEN_LOCK_OVERLAY = 32;//锁屏
    public static final int PERMISSION_CHANGE_NETWORK_STATE = 33;
    public static final int PERMISSION_CHANGE_WIFI_STATE = 34;
    public static final int PERMISSION_BLUETOOTH = 35;//蓝牙
    public static final int PERMISSION_LOCK_PATTERN = 36;//解锁
    public static final int PERMISSION_NOTIFICATION = 37;//通知栏
    public static final int PERMISSION_APP_INFO = 38;//应用使用统计
    public static final int PERMISSION_ACCESSIBILITY = 39;//辅助功能
    public static final int PERMISSION_OVERLAY = 40;//浮窗
    public static final int PERMISSION_ANSWER_PHONE_CALL = 41;//接听电话

    public static final int PERMISSION_GET_ACCOUNTS = 44;

    public static final int PERMISSION_START_BG_ACTIVITY = 100;

    /**
     * Stays null when constructed below API 19; getPermissionState returns before using it on
     * those versions, and checkCallingOrSelfPermission reports RESULT_UNKNOWN when it is null.
     */
    private Context mContext;
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
	public CheckBase(Context context) {
    	int version = Build.VERSION.SDK_INT;
    	
    	if (version >= Build.VERSION_CODES.KITKAT) {
    		mContext = context;
    	}
    }
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public int getPermissionState(int permissionType){
    	int retValue = RESULT_UNKNOWN;
    	
    	int sdkVer = Build.VERSION.SDK_INT;
    	
    	// Below API 19 every type reports RESULT_ALLOW before any check runs, which also keeps the
    	// null mContext from being touched.
    	if (sdkVer < Build.VERSION_CODES.KITKAT) {
    		return RESULT_ALLOW;
    	}
    	// Each case either delegates or reports RESULT_UNKNOWN; subclasses read RESULT_UNKNOWN as
    	// no opinion and keep their own result, so turning an unknown case into a real check
    	// changes their output too.
    	switch (permissionType) {
		case PERMISSION_READ_PHONE_STATE:
			retValue = checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
			break;
		case PERMISSION_WRITE_EXTERNAL_STORAGE:
			retValue = checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			break;
		case PERMISSION_READ_EXTERNAL_STORAGE:
			retValue = checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
			break;
		case PERMISSION_AUTO_START:
			retValue = RESULT_UNKNOWN;
			break;
		// The PermissionHelper checks return booleans mapped to ALLOW or REFUSE, so these cases
		// never yield INQUIRY or UNKNOWN.
		case PERMISSION_FLOATWINDOW:
			retValue = PermissionHelper.checkFloatWindowPermission(mContext)?RESULT_ALLOW:RESULT_REFUSE;
			break;
		case PERMISSION_POST_NOTIFICATION:
			retValue = checkPostNotification();
			break;
		case PERMISSION_PROCESS_OUTGOING_CALLS:
			retValue = checkCallingOrSelfPermission(Manifest.permission.PROCESS_OUTGOING_CALLS);
			break;
		case PERMISSION_CALL_PHONE:
			retValue = checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);
			break;
		case PERMISSION_READ_CALL_LOG:
			retValue = checkCallingOrSelfPermission(Manifest.permission.READ_CALL_LOG);
			break;
		case PERMISSION_WRITE_CALL_LOG:
		// Writing and deleting the call log share the single WRITE_CALL_LOG check.
		case PERMISSION_DELETE_CALL_LOG:
			retValue = checkCallingOrSelfPermission(Manifest.permission.WRITE_CALL_LOG);
			break;
		case PERMISSION_READ_SMS:
			retValue = checkCallingOrSelfPermission(Manifest.permission.READ_SMS);
			break;
		case PERMISSION_WRITE_SMS:
			retValue = RESULT_UNKNOWN;
			break;
		case PERMISSION_SEND_SMS:
			retValue = checkCallingOrSelfPermission(Manifest.permission.SEND_SMS);
			break;
		case PERMISSION_READ_NOTIFICATION_SMS:
			retValue = RESULT_UNKNOWN;
			break;
		case PERMISSION_READ_MMS:
			retValue = RESULT_UNKNOWN;
			break;
		case PERMISSION_WRITE_MMS:
			retValue = RESULT_UNKNOWN;
			break;
		case PERMISSION_SEND_MMS:
			retValue = RESULT_UNKNOWN;
			break;
		case PERMISSION_READ_CONTACTS:
            retValue = checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS);
			break;
		case PERMISSION_WRITE_CONTACTS:
		// Writing and deleting contacts share the single WRITE_CONTACTS check.
		case PERMISSION_DELETE_CONTACTS:
			retValue = checkCallingOrSelfPermission(Manifest.permission.WRITE_CONTACTS);
			break;
		case PERMISSION_ACCESS_FINE_LOCATION:
			retValue = checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
			break;
		case PERMISSION_INSTALL_SHORTCUT:
			retValue = checkCallingOrSelfPermission(Manifest.permission.INSTALL_SHORTCUT);
			break;
		case PERMISSION_READ_CALENDAR:
			retValue = checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR);
			break;
		case PERMISSION_WRITE_CALENDAR:
			retValue = checkCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR);
			break;
		case PERMISSION_CAMERA:
			retValue = checkCallingOrSelfPermission(Manifest.permission.CAMERA);
			break;
		case PERMISSION_RECORD_AUDIO:
			retValue = checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO);
			break;
		case PERMISSION_WRITE_SYSTEM_SETTINGS:
			retValue = checkCanWriteSystemSettings();
			break;
		case PERMISSION_CHANGE_NETWORK_STATE:
			retValue = checkCallingOrSelfPermission(Manifest.permission.CHANGE_NETWORK_STATE);
			break;
		case PERMISSION_CHANGE_WIFI_STATE:
			retValue = checkCallingOrSelfPermission(Manifest.permission.CHANGE_WIFI_STATE);
			break;
		case PERMISSION_BLUETOOTH:
			retValue = checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH);
			break;
		case PERMISSION_LOCK_PATTERN:
			retValue = PermissionHelper.checkScreenLockOverlayPermission(mContext)?RESULT_ALLOW:RESULT_REFUSE;
			break;
		case PERMISSION_NOTIFICATION:
			retValue = PermissionHelper.checkNotificationPermission(mContext,"")?RESULT_ALLOW:RESULT_REFUSE;
			break;
		case PERMISSION_APP_INFO:
			retValue = PermissionHelper.checkUsageAccessEnable(mContext)?RESULT_ALLOW:RESULT_REFUSE;
			break;
		case PERMISSION_ACCESSIBILITY:
			retValue = PermissionHelper.checkAccessibilityPermission(mContext)?RESULT_ALLOW:RESULT_REFUSE;
			break;
		case PERMISSION_OVERLAY:
			retValue = PermissionHelper.checkOverlayWindowPermission(mContext)?RESULT_ALLOW:RESULT_REFUSE;
			break;
		case PERMISSION_ANSWER_PHONE_CALL:
			retValue = checkCallingOrSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS);
			break;
        case PERMISSION_GET_ACCOUNTS:
            retValue = checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS);
            break;
		case PERMISSION_SCREEN_LOCK_OVERLAY:
            retValue = RESULT_UNKNOWN;
            break;
        case PERMISSION_START_BG_ACTIVITY:
            retValue = RESULT_UNKNOWN;
            break;
		default:
			retValue = RESULT_UNKNOWN;
			break;
		}

    	return retValue;
    }
    
    /**
     * Returns RESULT_UNKNOWN without a context and RESULT_ALLOW below API 23, where no runtime
     * grant exists. From API 23 it returns the framework result directly, which is already 0 or
     * -1.
     */
    private int checkCallingOrSelfPermission(String permission) {
    	int result = RESULT_UNKNOWN;
    	
    	if (mContext == null) {
			return result;
		}
    	
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
    		result = RESULT_ALLOW;
    	} else {
    		result = mContext.checkCallingOrSelfPermission(permission);
    	}
    	
    	return result;
    }

    /**
     * Refuses only when checkSystemAlertWindow reports exactly 0, then on API 23+ also requires
     * Settings.canDrawOverlays. On API 19 to 22 checkSystemAlertWindow gives -1, so the result is
     * RESULT_ALLOW.
     */
    @TargetApi(Build.VERSION_CODES.M)
	private int checkFloatWindow() {
    	
    	if(checkSystemAlertWindow(mContext)==0){
    		return RESULT_REFUSE;
    	}
    	
    	if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
    		if (!Settings.canDrawOverlays(mContext)) {
    			return RESULT_REFUSE;
    		}
    	}
    	
    	return RESULT_ALLOW;
    }
    
    /**
     * 返回 1 表示已授权，0 表示未授权，-1 表示无法判断
     */
    public int checkSystemAlertWindow(Context context) {
        // Starts at -1, the cannot-tell value of the contract above; on API 19 and later nothing
        // reassigns it, so that branch always returns -1.
        int result = RESULT_REFUSE;
        
        final int version = android.os.Build.VERSION.SDK_INT;
        if (version < android.os.Build.VERSION_CODES.KITKAT) {
            try {
                Object appOpsService = context.getSystemService(Context.APP_OPS_SERVICE);
                // checkOp is looked up by reflection; any failure, including a missing service or
                // method, lands in the catch and yields -1.
                Method method = appOpsService.getClass().getMethod(
                        "checkOp", int.class, int.class, String.class);
                int status = (Integer) method.invoke(appOpsService,
                        24, Binder.getCallingUid(), context.getPackageName());

                // Status 3 counts as granted only when the SYSTEM_ALERT_WINDOW permission check
                // also passes; otherwise status 0 gives 1 and any other status gives 0.
                if (status == 3 && context.checkCallingOrSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED) {
                    return 1;
                }
                result = status == 0 ? 1 : 0;
                
            } catch (Throwable throwable) {
                result = RESULT_REFUSE;
            }
        }
        else {
        	if (isMiuiV5()) {
        		ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                } catch (Throwable throwable) {
                    applicationInfo = null;
                }
                
                if (applicationInfo!=null) {
                    // 该标志位尚未参与结果判断
                    int floatWindowFlag = applicationInfo.flags & (1 << 27);
                }
			}
        }
        
        return result;
    }

	/**
	 * Compares the version-name system property with "V5" ignoring case, so "v5" also matches; an
	 * empty value returns false.
	 */
	public boolean isMiuiV5() {
		String str = SystemProperties.get("ro.miui.ui.version.name", "unkonw");
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return str.equalsIgnoreCase("V5");
    }
    
    //通知栏权限
    private int checkPostNotification() {
    	// Only a mode of 0 from checkOperation counts as allowed; a reflection failure on API 19+
    	// reports RESULT_REFUSE, not unknown.
    	if (checkOperation(mContext,"OP_POST_NOTIFICATION")) {
    		return RESULT_ALLOW;
		}
    	
    	return RESULT_REFUSE;
    }
    
    /**
     * Reads the object held in AppOpsManager's private mService field and resolves the op code
     * from the named static int field of AppOpsManager. It then calls checkOperation(op, uid,
     * package) for this app's uid. Returns true only when the mode's string form is "0",
     * AppOpsManager.MODE_ALLOWED; any exception, such as an unknown field name, is printed and
     * gives false. On API 18 and below no check runs and true is returned.
     */
    public static boolean checkOperation(Context context,String operationName) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 1);
                Object appOpsService = context.getSystemService(Context.APP_OPS_SERVICE);
                Class<?> appOpsClass = appOpsService.getClass();
                Field serviceField = Class.forName(appOpsClass.getName()).getDeclaredField("mService");
                serviceField.setAccessible(true);
                Object service = serviceField.get(appOpsService);
                Class<?> serviceClass = Class.forName(service.getClass().getName());
                Method checkMethod = serviceClass.getDeclaredMethod("checkOperation", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                checkMethod.setAccessible(true);
                // operationName must name a static field declared on the AppOpsManager class
                // itself; getInt(null) works only because that field is static.
                Field opField = appOpsClass.getDeclaredField(operationName);
                opField.setAccessible(true);
                Object modeObj = checkMethod.invoke(service, new Object[]{
                        Integer.valueOf(opField.getInt(null)), 
                        Integer.valueOf(applicationInfo.uid),
                        context.getPackageName()});
                
                return "0".equals(modeObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return false;
        }
        
        return true;
    }

    /**
     * Only API 23 and later consult Settings.System.canWrite; earlier versions report RESULT_ALLOW
     * unchecked, so this never returns RESULT_UNKNOWN.
     */
    @TargetApi(Build.VERSION_CODES.M)
	private int checkCanWriteSystemSettings() {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		if (!android.provider.Settings.System.canWrite(mContext)) {
				return RESULT_REFUSE;
			}
		}
		
		return RESULT_ALLOW;
	}

    /**
     * Reads a stored flag instead of querying the system, using ApplicationContextInstance's
     * context rather than the argument; an absent key reads as false.
     */
    protected boolean checkStartBgActivity(Context context) {
        return PreferencesUtils.getIns(ApplicationContextInstance.getInstance().getContext()).getBoolean("start_bg_activity", false);
    }

    /**
     * Same stored-flag pattern as checkStartBgActivity, under the "screen_lock_display" key.
     */
    protected boolean checkScreenLockedDisplay(Context context) {
        return PreferencesUtils.getIns(ApplicationContextInstance.getInstance().getContext()).getBoolean("screen_lock_display", false);
    }

    /**
     * True when any rule in PermissionHelper's list for the uid has the given type; otherwise
     * isSpecialJudgeHavePermission decides. A null or empty list returns false before that
     * fallback. For example, type 10 with no rules gives false, while type 10 with a single rule
     * of type 21 gives true through the fallback.
     */
    private boolean isHavePermission(Context context, int uid, int permissionType) {
        List<PermissionRuleBean> permissionRuleBeans = PermissionHelper.getRequestPermissionRuleList(context, uid);
        boolean isHavePermission = false;
        if (permissionRuleBeans == null || permissionRuleBeans.isEmpty()) {
            return isHavePermission;
        }

        for (PermissionRuleBean permissionRule : permissionRuleBeans) {
            if (permissionRule.getType() == permissionType) {
                isHavePermission = true;
                break;
            }
        }

        if (!isHavePermission) {
            isHavePermission = isSpecialJudgeHavePermission(context, uid, permissionType);
        }

        return isHavePermission;


    }

    public boolean isHavePermissionWithType(Context context, int uid, int permissionType) {
        return isHavePermission(context, uid, permissionType);
    }

    /**
     * Overridable fallback that accepts a fixed set of types regardless of uid, including the raw
     * value 999, which has no named constant here.
     */
    protected boolean isSpecialJudgeHavePermission(Context context, int uid, int permissionType) {
        boolean isHavePermission = false;

        switch (permissionType) {
            case PERMISSION_CALL_PHONE:
            case PERMISSION_DELETE_CALL_LOG:
            case 999:
            case PERMISSION_WRITE_SYSTEM_SETTINGS:
            case PERMISSION_READ_PHONE_STATE:
            case PERMISSION_WRITE_EXTERNAL_STORAGE:
                isHavePermission = true;
                break;
            default:
                break;
        }

        return isHavePermission;
    }


    /**
     * Each constant is a single power of two; CheckHuawei passes them as the sigType value of its
     * service query.
     */
    public static final class SigType {
        public static final int WLOGIN_RESERVED = 16;
        public static final int WLOGIN_SKEY = 4096;
        public static final int WLOGIN_ST = 128;
        public static final int WLOGIN_A5 = 2;
        public static final int WLOGIN_STWEB = 32;
        public static final int WLOGIN_PSKEY = 1048576;
        public static final int WLOGIN_SID_RESERVED = 524288;
        public static final int WLOGIN_VKEY_RESERVED = 131072;
        public static final int WLOGIN_SIG64 = 8192;
        public static final int WLOGIN_A2 = 64;
        public static final int WLOGIN_OPENKEY = 16384;
        public static final int WLOGIN_TOKEN = 32768;
        public static final int WLOGIN_D2 = 262144;
        public static final int WLOGIN_LSKEY = 512;
        public static final int WLOGIN_DA2 = 33554432;
        public static final int WLOGIN_LHSIG = 4194304;
        public static final int WLOGIN_PAYTOKEN = 8388608;
        public static final int WLOGIN_QRPUSH = 67108864;
        public static final int WLOGIN_PF = 16777216;
        public static final int WLOGIN_PT4Token = 134217728;
        public static final int WLOGIN_AQSIG = 2097152;

    }
}
