package com.cmcm.brand.vivo;

import android.content.Context;

import com.cmcm.brand.BrandHelper;

/**
 * Stand-in for the Vivo push helper (see BrandHelper).
 */
public class VivoHelper extends BrandHelper {
    private VivoHelper(Context context) {
        super(context, "vivo");
    }

    public static VivoHelper getInstance(Context context) {
        return new VivoHelper(context);
    }
}
