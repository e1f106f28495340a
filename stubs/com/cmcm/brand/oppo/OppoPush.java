package com.cmcm.brand.oppo;

import com.cmcm.brand.BrandPush;

/**
 * Stand-in for the Oppo push platform (see BrandPush).
 */
public class OppoPush extends BrandPush {
    public OppoPush() {
        super("oppo");
    }
}
