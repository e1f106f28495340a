package com.cmcm.brand.xiaomi;

import android.content.Context;

import com.cmcm.brand.BrandHelper;

/**
 * Stand-in for the Xiaomi push helper (see BrandHelper).
 */
public class XiaomiHelper extends BrandHelper {
    private XiaomiHelper(Context context) {
        super(context, "mipush");
    }

    public static XiaomiHelper getInstance(Context context) {
        return new XiaomiHelper(context);
    }
}
