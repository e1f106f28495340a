/*
 * Holds string keys and small int constants for push notifications, plus a callback interface for
 * report results. The class has no state or logic, so changing a key's text changes what every
 * code path comparing against that text must match. The key behind EXTRA_IS_THROUGH_MESSAGE is
 * spelled "is_throught_message", and lookups must use that exact text.
 */
package com.cmcm.android_plugins;

public class PushServiceAssist {

    private static final String TAG = "PushServiceAssist";

    // 通知相关类
    public static final String START_FROM_NOTI = "start_from_noti";
    public static final String START_FROM_NOTI_CLASS = "start_from_noti_target_class";
    public static final String START_FROM_NOTI_BUNDLE = "start_from_noti_target_bundle";

    public static final String START_FROM_NOTI_ACTION = "start_from_noti_action";
    public static final String START_FROM_NOTI_MSGID = "start_from_noti_msg_id";
    public static final String START_FROM_NOTI_MSGTYPE = "start_from_noti_msg_type";
    public static final String START_FROM_NOTI_MSGCOMB = "start_from_noti_msg_combine";
    public static final String START_FROM_NOTI_CLICK_ACTION = "start_from_noti_click_action";

    /**
     * 直通, 是否为推送消息
     */
    public static final String EXTRA_IS_THROUGH_MESSAGE = "is_throught_message";
    /**
     * 本地通知, 通知对象
     */
    public static final String EXTRA_LOCAL_PUSH = "local_push";
    public static final String EXTRA_RAW_UMESSAGE = "raw_umessage";
    public static final String EXTRA_MESSAGE_TYPE = "msg_type";
    public static final String EXTRA_MESSAGE_ID = "msg_id";
    public static final String EXTRA_IS_REPORT = "msg_is_report";

    public static final String EXTRA_PUSH_FROM = "push_from";

    /**
     * This key starts with the same text as EXTRA_PUSH_FROM but is a separate key, so only an
     * exact match tells the two apart.
     */
    public static final String EXTRA_PUSH_FROM_FOR_CM = "push_from_for_cm";

    public static final String IS_NOTI_PERMANENT = "is_noti_permanent";

    public static final String NOTI_INTENT_WITH_EXTRA_NOTIFYID_TO_CLEAR = "noti_intent_with_extra_notify_id_to_clear";

    public static final String MIPUSH_MESSAGE_TYPE = "receive_msg_type";
    public static final String NEW_VERSION_APK_INFO = "new_version_apk_info";

    /**
     * 消息上报类型
     */
    public static final class MESSAGE_REPORT_TYPE {
        /**
         * 未知
         */
        public static final int UNKNOWN = -1;
        /**
         * 线下上报数据
         */
        public static final int OFFLINE = 0;
        /**
         * 在线上报数据
         */
        public static final int ONLINE = 1;
    }

    /**
     * reportType is a plain int. The MESSAGE_REPORT_TYPE values -1, 0 and 1 fit it, but nothing
     * here restricts callers to them.
     */
    public interface onReportListener {
        void onReportFinish(int reportType);
    }
}
