/*
 * Asks a vendor permission-manager binder service about a permission and, only when that answer is
 * RESULT_ALLOW, lets the base class replace it with its own verdict. The constructor looks up the
 * binder by name through the hidden android.os.ServiceManager. queryPermissionState sends the
 * app's uid, pid and a SigType or literal code, and maps the reply to CheckBase result codes.
 * Types without a vendor query keep RESULT_ALLOW, so the base class alone decides them, and a few
 * types are answered from stored preference flags.
 */
package com.cmcm.permission.sdk.permissioncheck;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;

import com.cmcm.permission.sdk.util.preference.PreferencesUtils;

import java.lang.reflect.Method;

public  class CheckHuawei extends CheckBase{
    /**
     * Stays null when the lookup throws or finds nothing; queryPermissionState then answers
     * RESULT_ALLOW without asking, leaving the base class to decide.
     */
    private IBinder mBider;
    private Context context;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public CheckHuawei(Context context) {
        super(context);
        // Kept here because CheckBase's mContext is private and the preference checks need a
        // context.
        this.context = context;
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
           try {
               Class serviceManagerClass = Class.forName("android.os.ServiceManager");
               Method getService = serviceManagerClass.getMethod("getService", String.class);
               mBider  = (IBinder)getService.invoke(null,"com.huawei.permissionmanager.service.holdservice");
           } catch (Exception e) {
               e.printStackTrace();
           }
        }
    }
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
    public int getPermissionState(int permissionType){
    	// Starts at RESULT_ALLOW so that cases which only break hand the decision to the base
    	// class below.
    	int retValue = RESULT_ALLOW;

        int sdkVer = Build.VERSION.SDK_INT;

        if (sdkVer < Build.VERSION_CODES.KITKAT) {
            return RESULT_ALLOW;
        }

        switch (permissionType) {
		case PERMISSION_READ_PHONE_STATE:
			retValue = queryPermissionState(SigType.WLOGIN_RESERVED);
			break;
		case PERMISSION_WRITE_EXTERNAL_STORAGE:
			break;
		case PERMISSION_READ_EXTERNAL_STORAGE:
			break;
		case PERMISSION_AUTO_START:
			retValue = checkPermissionAotuStart();
			break;
		case PERMISSION_FLOATWINDOW:
			break;
		// Type 7 has no named constant in CheckBase; the base switch reports it as unknown, so the
		// vendor answer stands.
		case 7:
			retValue = queryPermissionState(SigType.WLOGIN_DA2);
			break;
		case PERMISSION_POST_NOTIFICATION:
			break;
		case PERMISSION_PROCESS_OUTGOING_CALLS:
			break;
		case PERMISSION_CALL_PHONE:
			retValue = queryPermissionState(SigType.WLOGIN_A2);
			break;
		case PERMISSION_READ_CALL_LOG:
			retValue = queryPermissionState(SigType.WLOGIN_A5);
			break;
		case PERMISSION_WRITE_CALL_LOG:
			retValue = queryPermissionState(SigType.WLOGIN_TOKEN);
			break;
		case PERMISSION_DELETE_CALL_LOG:
			retValue = queryPermissionState(SigType.WLOGIN_D2);
			break;
		case PERMISSION_READ_SMS:
			retValue = queryPermissionState(4);
			break;
		case PERMISSION_WRITE_SMS:
			break;
		case PERMISSION_SEND_SMS:
			retValue = queryPermissionState(SigType.WLOGIN_STWEB);
			break;
		case PERMISSION_READ_NOTIFICATION_SMS:
			break;
		case PERMISSION_READ_MMS:
			retValue = queryPermissionState(4);
			break;
		case PERMISSION_WRITE_MMS:
			break;
		case PERMISSION_SEND_MMS:
			retValue = queryPermissionState(SigType.WLOGIN_SIG64);
			break;
		case PERMISSION_READ_CONTACTS:
            retValue = queryPermissionState(1);
			break;
		case PERMISSION_WRITE_CONTACTS:
			retValue = queryPermissionState(SigType.WLOGIN_OPENKEY);
			break;
		case PERMISSION_DELETE_CONTACTS:
			retValue = queryPermissionState(SigType.WLOGIN_VKEY_RESERVED);
			break;
		case PERMISSION_ACCESS_FINE_LOCATION:
			// Location, Wi-Fi and Bluetooth are asked of the service only up to API 23; later
			// versions go straight to the base check.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
				retValue = queryPermissionState(8);
			}
			break;
		case PERMISSION_INSTALL_SHORTCUT:
			retValue = queryPermissionState(SigType.WLOGIN_PF);
			break;
		case PERMISSION_READ_CALENDAR:
			retValue = queryPermissionState(2048);
			break;
		case PERMISSION_WRITE_CALENDAR:
			retValue = queryPermissionState(2048);
			break;
		case PERMISSION_CAMERA:
			retValue = queryPermissionState(1024);
			break;
		case PERMISSION_RECORD_AUDIO:
			retValue = queryPermissionState(SigType.WLOGIN_ST);
			break;
		case PERMISSION_WRITE_SYSTEM_SETTINGS:
			
			break;
		case PERMISSION_CHANGE_NETWORK_STATE:
			
			break;
		case PERMISSION_CHANGE_WIFI_STATE:
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
				retValue = queryPermissionState(SigType.WLOGIN_AQSIG);
			}
			break;
		case PERMISSION_BLUETOOTH:
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
				retValue = queryPermissionState(SigType.WLOGIN_PAYTOKEN);
			}
			break;
		case PERMISSION_LOCK_PATTERN:
			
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
                // Returns before the base fallback, so GET_ACCOUNTS is allowed here even when the
                // runtime permission is denied.
                return RESULT_ALLOW;
            case PERMISSION_START_BG_ACTIVITY:
                // The base class reports RESULT_UNKNOWN for this type and for SCREEN_LOCK_OVERLAY,
                // so the stored flag is the final answer.
                if (checkStartBgActivity(context)) {
                    retValue = RESULT_ALLOW;
                } else {
                    retValue = RESULT_REFUSE;
                }
                break;
            case PERMISSION_SCREEN_LOCK_OVERLAY:
                if (checkScreenLockedDisplay(context)) {
                    retValue = RESULT_ALLOW;
                } else {
                    retValue = RESULT_REFUSE;
                }
                break;
		default:
			
			break;
		}
    	
    	// REFUSE, INQUIRY and UNKNOWN from the service are final. Example: READ_CONTACTS on API 26
    	// with the service allowing but the runtime permission denied gets -1 from the base, so
    	// RESULT_REFUSE is returned.
    	if (retValue == RESULT_ALLOW) {//服务层结果为允许时，再使用基类判断
	    	int baseRetValue = super.getPermissionState(permissionType);
	    	if (baseRetValue != RESULT_UNKNOWN) {//基类能够判断时，使用基类结果
				return baseRetValue;
			}
		}
    	
    	
    	return retValue;
    }
    /**
	 * 检查自启动权限
	 */
	private int checkPermissionAotuStart() {
		// No system query: the answer is the stored cm_permission_auto_start flag, false when
		// absent, and the base class reports AUTO_START as unknown, so this stands.
		boolean checkResult = PreferencesUtils.getIns(context).getBoolean("cm_permission_auto_start", false);//获取保存的状态
		if (checkResult) {
			return RESULT_ALLOW;
		}
		
		return RESULT_REFUSE;
	}
    
    /**
	 * 向服务查询权限的状态
	 * @param sigType 权限类型
	 */
	private  int queryPermissionState(int sigType){
		// RESULT_ALLOW is also the answer when no binder was found, so a missing service leaves
		// the decision to the base class.
		int retValue = RESULT_ALLOW;

		if(mBider!=null){
			Parcel _data=Parcel.obtain();
			Parcel _reply = Parcel.obtain();
			

			try {
				// Parcel fields are read in the order written, so token, uid, pid, sigType and the
				// null string form the request layout; reordering changes what the service reads.
				_data.writeInterfaceToken("com.huawei.permission.IHoldService");
				_data.writeInt(Process.myUid());
				_data.writeInt(Process.myPid());
				_data.writeInt(sigType);//写入权限敏感枚举值
				_data.writeString(null);
				mBider.transact(7, _data, _reply, 0);
				// readException rethrows an exception reported by the remote side, which the catch
				// turns into RESULT_UNKNOWN.
				_reply.readException();
				int result = _reply.readInt();
				
				// Reply 2 maps to RESULT_REFUSE, 3 to RESULT_INQUIRY, and any other value,
				// including unexpected ones, to RESULT_ALLOW.
				switch (result) {
				case 2:
					retValue = RESULT_REFUSE;
					break;
				case 3:
					retValue = RESULT_INQUIRY;
					break;
					
				default:
					retValue = RESULT_ALLOW;
					break;
				}
				
				
			} catch (Exception e) {
				retValue = RESULT_UNKNOWN;
				e.printStackTrace();
			}finally {
				// Both pooled parcels are returned on every path, including after a failed
				// transaction.
				_data.recycle();
				_reply.recycle();
			}
		}
		
		
		return retValue;
	}



}
