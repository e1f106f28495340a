package com.cmcm.android_plugins.report;

import com.cmcm.android_plugins.infoc.InfocBaseTracer;

/**
 * Tracer for the "pickmylove_active_noti" table. Each report is one row for a notification event,
 * with noti_id and action.
 */
public class pickmylove_active_noti extends InfocBaseTracer {

    /** Reported when notification send.*/
    public static final int ACTION_SEND = 1;
    /**Reported when notification show.*/
    public static final int ACTION_SHOW = 2;
    /**Reported when notification click.*/
    public static final int ACTION_CLICK = 3;

    @Override
    protected String getTableName() {
        return "pickmylove_active_noti";
    }

    /**
     * Report send, show, clicked action.
     * @param notiId notification id
     * @param action {@link #ACTION_CLICK} や {@link #ACTION_SEND} や {@link #ACTION_SHOW}
     */
    public static void reportAll(String notiId, long action) {
        // action is a long, so the int ACTION_* constants widen; ACTION_CLICK is reported as 3.
        // Values outside 1 to 3 are not rejected.
        new pickmylove_active_noti()
                .noti_id(notiId)
                .action(action)
                .report();
    }

    /**
     * @see #reportAll(String, long)
     */
    public pickmylove_active_noti noti_id (String noti_id) {
        set("noti_id", noti_id);
        return this;
    }

    /**
     * @see #reportAll(String, long)
     * {@link #ACTION_CLICK} や {@link #ACTION_SEND} や {@link #ACTION_SHOW}
     */
    public pickmylove_active_noti action (long action) {
        set("action", action);
        return this;
    }
}
