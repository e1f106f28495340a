package com.cmcm.brand.xiaomi;

import com.cmcm.brand.BrandPush;

/**
 * Stand-in for the Xiaomi push platform (see BrandPush).
 */
public class XiaomiPush extends BrandPush {
    public XiaomiPush() {
        super("mipush");
    }
}
