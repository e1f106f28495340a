/*
 * Translates each permission type to one of the OP_ codes below, sends it to a vendor permission
 * binder service, and hands a vendor RESULT_ALLOW to the base class, whose answer wins unless it
 * is RESULT_UNKNOWN. The constructor resolves the binder through the hidden ServiceManager; if
 * that fails, every query answers RESULT_ALLOW and the base class decides alone. Screen-lock
 * display and background start come from stored preference flags, and GET_ACCOUNTS is always
 * allowed.
 */
package com.cmcm.permission.sdk.permissioncheck;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;

import java.lang.reflect.Method;

/**
 * 魅族系统权限获取
 *
 */
public class CheckMeiZu extends CheckBase{
    /**
     * Null when the lookup throws or finds nothing; queryPermissionState then answers RESULT_ALLOW
     * without a transaction.
     */
    private IBinder mBider;
    private Context context;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public CheckMeiZu(Context context) {
        super(context);
        this.context = context;
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
           try {
               Class serviceManagerClass = Class.forName("android.os.ServiceManager");
               Method getService = serviceManagerClass.getMethod("getService", String.class);
               mBider  = (IBinder)getService.invoke(null,"flyme_permission");
           } catch (Exception e) {
               e.printStackTrace();
           }
        }
    }
    
    //系统权限类型
    public static final int OP_COARSE_LOCATION = 0;
    /**
     * Op codes sent as the first int of each request; many are offsets from OP_CALL_PHONE, so
     * changing that constant shifts all of them.
     */
    public static final int OP_FINE_LOCATION = 1;
    public static final int OP_READ_CONTACTS = 4;
    public static final int OP_WRITE_CONTACTS = 5;
    public static final int OP_READ_CALL_LOG = 6;
    public static final int OP_WRITE_CALL_LOG = 7;
    public static final int OP_READ_CALENDAR = 8;
    public static final int OP_WRITE_CALENDAR = 9;
    public static final int OP_WIFI_SCAN = 10;
    public static final int OP_POST_NOTIFICATION = 11;
    public static final int OP_CALL_PHONE = 13;
    public static final int OP_READ_SMS = OP_CALL_PHONE + 1;// 14
    public static final int OP_WRITE_SMS = OP_CALL_PHONE + 2;// 15
    public static final int OP_SEND_SMS = OP_WRITE_SMS + 5;// 20
    
    public static final int OP_ACCESS_NOTIFICATIONS = OP_CALL_PHONE + 12;// 25
    public static final int OP_RECORD_AUDIO = OP_CALL_PHONE + 14;// 27
    public static final int OP_READ_MMS = OP_CALL_PHONE + 53;// 66
    public static final int OP_SEND_MMS = OP_CALL_PHONE + 54;// 67
    public static final int OP_ENABLE_WIFI = OP_CALL_PHONE + 55;// 68
    public static final int OP_ENABLE_MOBILE_DATA = OP_CALL_PHONE + 56;// 69
    public static final int OP_READ_PHONE_STATE = OP_CALL_PHONE + 60;// 73
    public static final int OP_LOCATION = OP_CALL_PHONE + 62;// 75
    public static final int OP_CAMERA = OP_CALL_PHONE + 63;// 76
    public static final int OP_ENABLE_BLUETOOTH = OP_CALL_PHONE + 64;// 77
    
    public static final int OP_DELETE_SMS = OP_CALL_PHONE + 48;// 61
    public static final int OP_DELETE_MMS = OP_CALL_PHONE + 49;// 62
    public static final int OP_DELETE_CONTACTS = OP_CALL_PHONE + 50;//63
    public static final int OP_DELETE_CALL_LOG = OP_CALL_PHONE + 51;//64
    public static final int OP_WRITE_MMS = OP_CALL_PHONE + 47;// 60
    
    public static final int OP_SEND_SHORTCUT_BROADCAST = OP_CALL_PHONE + 46;// 59
    public static final int OP_GET_INSTALL_PKG = OP_CALL_PHONE + 43;//56
    public static final int OP_AUTORUN = OP_CALL_PHONE + 52;//65
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
    public int getPermissionState(int permissionType){
    	// Starts at RESULT_ALLOW so cases that only break leave the decision to the base class.
    	int retValue = RESULT_ALLOW;
    	
    	int sdkVer = Build.VERSION.SDK_INT;
    	
    	if (sdkVer < Build.VERSION_CODES.KITKAT) {
    		return RESULT_ALLOW;
    	}
    	switch (permissionType) {
		case PERMISSION_READ_PHONE_STATE:
			retValue = queryPermissionState(OP_READ_PHONE_STATE);
			
			break;
		case PERMISSION_WRITE_EXTERNAL_STORAGE:
			break;
		case PERMISSION_READ_EXTERNAL_STORAGE:
			break;
		case PERMISSION_AUTO_START:
			retValue = queryPermissionState(OP_AUTORUN);
			break;
		case PERMISSION_FLOATWINDOW:
			break;
		case PERMISSION_POST_NOTIFICATION:
			break;
		case PERMISSION_PROCESS_OUTGOING_CALLS:
			break;
		case PERMISSION_CALL_PHONE:
			retValue = queryPermissionState(OP_CALL_PHONE);
			break;
		case PERMISSION_READ_CALL_LOG:
			retValue = queryPermissionState(OP_READ_CALL_LOG);
			break;
		case PERMISSION_WRITE_CALL_LOG:
			retValue = queryPermissionState(OP_WRITE_CALL_LOG);
			break;
		case PERMISSION_DELETE_CALL_LOG:
			retValue = queryPermissionState(OP_DELETE_CALL_LOG);
			break;
		case PERMISSION_READ_SMS:
			retValue = queryPermissionState(OP_READ_SMS);
			break;
		case PERMISSION_WRITE_SMS:
			retValue = queryPermissionState(OP_WRITE_SMS);
			break;
		case PERMISSION_SEND_SMS:
			retValue = queryPermissionState(OP_SEND_SMS);
			break;
		case PERMISSION_READ_NOTIFICATION_SMS:
			break;
		case PERMISSION_READ_MMS:
			retValue = queryPermissionState(OP_READ_MMS);
			break;
		case PERMISSION_WRITE_MMS:
			retValue = queryPermissionState(OP_WRITE_MMS);
			break;
		case PERMISSION_SEND_MMS:
			retValue = queryPermissionState(OP_SEND_MMS);
			break;
		case PERMISSION_READ_CONTACTS:
			retValue = queryPermissionState(OP_READ_CONTACTS);
			break;
		case PERMISSION_WRITE_CONTACTS:
			retValue = queryPermissionState(OP_WRITE_CONTACTS);
			break;
		case PERMISSION_DELETE_CONTACTS:
			retValue = queryPermissionState(OP_DELETE_CONTACTS);
			break;
		case PERMISSION_ACCESS_FINE_LOCATION:
			// Fine location and Bluetooth are asked of the service only up to API 23.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
				retValue = queryPermissionState(OP_FINE_LOCATION);
			}
			break;
		case PERMISSION_INSTALL_SHORTCUT:
			retValue = queryPermissionState(OP_SEND_SHORTCUT_BROADCAST);
			break;
		case PERMISSION_READ_CALENDAR:
			retValue = queryPermissionState(OP_READ_CALENDAR);
			break;
		case PERMISSION_WRITE_CALENDAR:
			retValue = queryPermissionState(OP_WRITE_CALENDAR);
			break;
		case PERMISSION_CAMERA:
			retValue = queryPermissionState(OP_CAMERA);
			break;
		case PERMISSION_RECORD_AUDIO:
			retValue = queryPermissionState(OP_RECORD_AUDIO);
			break;
		case PERMISSION_WRITE_SYSTEM_SETTINGS:
			
			break;
		case PERMISSION_CHANGE_NETWORK_STATE:
			
			break;
		case PERMISSION_CHANGE_WIFI_STATE:
			// The Wi-Fi change is queried through OP_ENABLE_WIFI on every version.
			retValue = queryPermissionState(OP_ENABLE_WIFI);
			break;
		case PERMISSION_BLUETOOTH:
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
				retValue = queryPermissionState(OP_ENABLE_BLUETOOTH);
			}
			break;
		case PERMISSION_LOCK_PATTERN:
			
			break;
		case PERMISSION_SCREEN_LOCK_OVERLAY:
			// The base class reports this type as unknown, so the stored flag is final.
			if (checkScreenLockedDisplay(context)) {
	            retValue = RESULT_ALLOW;
	        } else {
	            retValue = RESULT_REFUSE;
	        }
			break;
		case PERMISSION_NOTIFICATION:
			
			break;
		case PERMISSION_APP_INFO:
			
			break;
		case PERMISSION_ACCESSIBILITY:
			
			break;
		case PERMISSION_OVERLAY:
			
			break;
		case PERMISSION_ANSWER_PHONE_CALL:
			
			break;
        case PERMISSION_GET_ACCOUNTS:
            // Returns before the base fallback, so the runtime GET_ACCOUNTS grant is never
            // consulted.
            return RESULT_ALLOW;
        case PERMISSION_START_BG_ACTIVITY:
            // The base class reports this type as unknown too, so the stored flag decides.
            if (checkStartBgActivity(context)) {
                retValue = RESULT_ALLOW;
            } else {
                retValue = RESULT_REFUSE;
            }
            break;
		default:
			
			break;
		}

		// Example: CAMERA on API 23+ with the service replying 0 becomes RESULT_ALLOW, then the
		// base check returns 0 if granted or -1 if denied, and that value is returned.
		if (retValue==RESULT_ALLOW) {//服务层结果为允许时，再使用基类判断
	    	int baseRetValue = super.getPermissionState(permissionType);
	    	if (baseRetValue != RESULT_UNKNOWN) {//基类能够判断时，使用基类结果
				return baseRetValue;
			}
		}
    	
    	
    	return retValue;
    }

    /**
	 * 向服务查询权限的状态
	 * @param permission 系统权限类型
	 */
	private  int queryPermissionState(int permission){
		// Also the answer when no binder exists, leaving the base class to decide.
		int retValue = RESULT_ALLOW;

		if(mBider!=null){
			Parcel _data=Parcel.obtain();
			Parcel _reply = Parcel.obtain();
			try {
				// Written in the order the reply side reads them: token, op code, uid, package
				// name, then the trailing int.
				_data.writeInterfaceToken("meizu.security.IFlymePermissionService");
				_data.writeInt(permission);//写入权限敏感枚举值
				_data.writeInt(Process.myUid());
				_data.writeString(context.getPackageName());
				_data.writeInt(1);
				mBider.transact(1, _data, _reply, 0);
				_reply.readException();
				int result = _reply.readInt();

				// Here reply 1 means refuse and 2 inquiry, one lower than the codes CheckHuawei
				// maps; any other value counts as allowed.
				switch (result) {
				case 1:
					retValue = RESULT_REFUSE;
					break;
				case 2:
					retValue = RESULT_INQUIRY;
					break;

				default:
					retValue = RESULT_ALLOW;
					break;
				}


            }catch (Exception e) {
				// RESULT_UNKNOWN is final here, since the base fallback runs only after
				// RESULT_ALLOW.
				retValue = RESULT_UNKNOWN;
				e.printStackTrace();
			}finally {
				// Both pooled parcels are returned on every path, including failures.
				_data.recycle();
				_reply.recycle();
			}
		}


		return retValue;
	}


}
