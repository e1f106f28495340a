package com.cmcm.brand.vivo;

import android.os.Bundle;

import com.cmcm.brand.BrandPush;
import com.cmcm.sdk.utils.PushUtils;
import com.vivo.push.model.UPSNotificationMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Vivo push platform (see BrandPush).
 */
public class VivoPush extends BrandPush {
    public VivoPush() {
        super("vivo");
    }

    /** vivo hands over a UPSNotificationMessage; its params carry the extras. */
    @Override
    protected Bundle notificationBundle(String content, Bundle extras) {
        UPSNotificationMessage message = new UPSNotificationMessage();
        message.setContent(content);
        Map<String, String> params = new HashMap<>();
        for (String key : extras.keySet()) {
            params.put(key, String.valueOf(extras.get(key)));
        }
        message.setParams(params);
        return PushUtils.toBundle(message);
    }
}
