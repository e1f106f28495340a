/*
 * Integer ids naming the permissions the wrapper handles, kept from removal or renaming by @Keep.
 * Special settings permissions use small values plus 100 and 999, while runtime permissions run
 * from 10001 to 10011. The values are not contiguous, so code should compare against these
 * constants rather than iterate over a numeric range.
 */
package com.cmcm.wrapper;

import android.support.annotation.Keep;

@Keep
public interface CMPermissionIDs {
    int PERMISSION_FLOAT_WINDOW = 1;

    int PERMISSION_AUTO_START = 3;

    int PERMISSION_BACKGROUND_START = 100;

    int PERMISSION_SCREEN_LOCK_DISPLAY = 32;

    int PERMISSION_WRITE_SETTINGS = 31;

    /**
     * 监听通知
     */
    int PERMISSION_LISTEN_NOTIFICATION = 2;
    /**
     * 通知提醒
     */
    int PERMISSION_ALLOW_NOTIFICATION = 10;

    /**
     * 辅助功能服务
     */
    int PERMISSION_ACCESSIBILITY_SERVICE = 999;

    /**
     * 拨打电话
     */
    int PERMISSION_CALL_PHONE = 10001;
    /**
     * 读取手机状态
     */
    int PERMISSION_READ_PHONE_STATE = 10002;
    /**
     * 读取外部存储
     */
    int PERMISSION_READ_EXTERNAL_STORAGE = 10003;

    /**
     * 写入外部存储
     */
    int PERMISSION_WRITE_EXTERNAL_STORAGE = 10004;

    /**
     * 读取联系人
     */
    int PERMISSION_READ_CONTACTS = 10005;

    /**
     * 接听来电
     */
    int PERMISSION_ANSWER_PHONE_CALLS = 10006;

    /**
     * 使用照相机
     */
    int PERMISSION_CAMERA = 10007;

    /**
     * 读取通话记录
     */
    int PERMISSION_READ_CALL_LOG = 10008;

    /**
     * 写入通话记录
     */
    int PERMISSION_WRITE_CALL_LOG = 10009;

    /**
     * 写入联系人
     */
    int PERMISSION_WRITE_CONTACTS = 10010;

    /**
     * 录音权限
     */
    int PERMISSION_RECORD_AUDIO = 10011;
}
