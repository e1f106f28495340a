package com.cmcm.brand.huawei;

import android.content.Context;

import com.cmcm.brand.BrandHelper;

/**
 * Stand-in for the Huawei push helper (see BrandHelper).
 */
public class HuaweiHelper extends BrandHelper {
    private HuaweiHelper(Context context) {
        super(context, "huawei");
    }

    public static HuaweiHelper getInstance(Context context) {
        return new HuaweiHelper(context);
    }
}
