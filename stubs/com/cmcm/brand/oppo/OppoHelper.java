package com.cmcm.brand.oppo;

import android.content.Context;

import com.cmcm.brand.BrandHelper;

/**
 * Stand-in for the Oppo push helper (see BrandHelper).
 */
public class OppoHelper extends BrandHelper {
    private OppoHelper(Context context) {
        super(context, "oppo");
    }

    public static OppoHelper getInstance(Context context) {
        return new OppoHelper(context);
    }
}
