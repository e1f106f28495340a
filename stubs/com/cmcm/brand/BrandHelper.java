package com.cmcm.brand;

import android.content.Context;

import com.cmcm.sdk.utils.ProviderConfig;

/**
 * Stand-in for the vendor push helpers: the reg id and time a BrandPush stored.
 */
public abstract class BrandHelper {
    private final String mPlatform;

    protected BrandHelper(Context context, String platform) {
        ProviderConfig.init(context.getApplicationContext());
        mPlatform = platform;
    }

    public String getRegId() {
        return ProviderConfig.getString2(mPlatform + "_regid", "");
    }

    public long getRegTime() {
        return ProviderConfig.getLong(mPlatform + "_regtime", 0L);
    }
}
