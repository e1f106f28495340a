package com.cmcm.brand.huawei;

import com.cmcm.brand.BrandPush;

/**
 * Stand-in for the Huawei push platform (see BrandPush).
 */
public class HuaweiPush extends BrandPush {
    public HuaweiPush() {
        super("huawei");
    }
}
