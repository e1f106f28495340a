package com.cmcm.android_plugins.report;

import com.cmcm.android_plugins.infoc.InfocBaseTracer;

/**
 * Tracer for the "pickmylove_ser_act" table. is_new records whether this is the first report.
 */
public class pickmylove_ser_act extends InfocBaseTracer {

    /**
     * Stored as the byte 1 for first and 2 for not first, not as a boolean. For example,
     * reportAll(false) sends is_new = 2.
     */
    private static final byte FIRST = 1;
    private static final byte NOT_FIRST = 2;

    @Override
    protected String getTableName() {
        return "pickmylove_ser_act";
    }

    /**
     * @see #reportAll(boolean)
     * must be {@link #FIRST} or {@link #NOT_FIRST}
     */
    public pickmylove_ser_act is_new (byte is_new) {
        set("is_new", is_new);
        return this;
    }

    /**
     * @param isFirst reported as {@link #FIRST} if true, otherwise {@link #NOT_FIRST}.
     */
    public static void reportAll(boolean isFirst) {
        new pickmylove_ser_act()
                .is_new(isFirst ? FIRST : NOT_FIRST)
                .report();
    }
}
