/*
 * A shared table of integer codes: the ACCESSIBILITY_TYPE_ID_* values, runtime permission IDs in
 * their own 2001–2005 range, state codes, a service-type code, and an enum that wraps some of the
 * type IDs. Each enum value carries the same number as the int constant of the same name, so
 * getPermissionType() can be compared directly with those constants.
 */
package com.cmcm.permission.sdk.common;

public class AccessibilityCommon {
    public static final byte ACCESSIBILITY_VERSION = 1;
    public static final int ACCESSIBILITY_TYPE_ID_UNKNOWN = 0;
    public static final int ACCESSIBILITY_TYPE_ID_FLOATWINDOW = 1;
    public static final int ACCESSIBILITY_TYPE_ID_NOTIFICATION = 2;
    public static final int ACCESSIBILITY_TYPE_ID_AUTO_START = 3;
    public static final int ACCESSIBILITY_TYPE_ID_APP_INFO = 4;
    public static final int ACCESSIBILITY_TYPE_ID_CAMERA = 5;
    public static final int ACCESSIBILITY_TYPE_ID_ACC = 12;
    public static final int ACCESSIBILITY_TYPE_ID_ALLOW_NOTIFICATION = 10;
    public static final int ACCESSIBILITY_TYPE_ID_WRITE_SETTING = 31;
    public static final int ACCESSIBILITY_TYPE_ID_OVERLAY_WINDOW = 13;
    public static final int ACCESSIBILITY_TYPE_ID_SCREEN_LOCK_OVERLAY = 32;

    public static final int ACCESSIBILITY_TYPE_ID_SHORTCUT = 11;

    public static final int ACCESSIBILITY_TYPE_ID_START_BG_ACTIVITY = 100;
    public static final int ACCESSIBILITY_TYPE_ID_INSTEAD_DIAL = 101;
    public static final int ACCESSIBILITY_TYPE_ID_UNCHECKABLE = 1000;

    /** runtime permission ID */
    public static final int RUNTIME_TYPE_ID_CALL = 2001;
    public static final int RUNTIME_TYPE_ID_EXTERNAL_STORAGE = 2002;
    public static final int RUNTIME_TYPE_ID_READ_CONTACTS = 2003;
    public static final int RUNTIME_TYPE_ID_WRITE_CONTACTS = 2004;
    public static final int RUNTIME_TYPE_ID_RECORD_AUDIO = 2005;

    //控制状态
    public static final int STATE_UNDEFINE = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_SUCCESS = 3;

    //监听的服务类型
    public static final int ACCESSIBILITY_TYPE_ACCESSIBILITY_SERVICE = 999;


    /**
     * Only seven type IDs have an enum member: 0–5 and 11. Values such as 10, 12, 13, 31, 32 and
     * the 100-and-up IDs exist only as int constants.
     */
    public enum PermissionID {
        ACCESSIBILITY_TYPE_ID_UNKNOWN(0),
        ACCESSIBILITY_TYPE_ID_FLOATWINDOW(1),
        ACCESSIBILITY_TYPE_ID_NOTIFICATION(2),
        ACCESSIBILITY_TYPE_ID_AUTO_START(3),
        ACCESSIBILITY_TYPE_ID_APP_INFO(4),
        ACCESSIBILITY_TYPE_ID_CAMERA(5),
        ACCESSIBILITY_TYPE_ID_SHORTCUT(11);

        /**
         * Set once in the constructor and never reassigned.
         */
        private int mPermissionType;

        PermissionID(int permissionType) {
            mPermissionType = permissionType;
        }

        public int getPermissionType() {
            return mPermissionType;
        }
    }
}
