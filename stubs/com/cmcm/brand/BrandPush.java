package com.cmcm.brand;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.cmcm.sdk.push.PushMessageFilter;
import com.cmcm.sdk.push.PushRegister;
import com.cmcm.sdk.push.api.CMPushCommandMessage;
import com.cmcm.sdk.push.api.CMPushSDKMessage;
import com.cmcm.sdk.push.api.CMPushSDKReceiver;
import com.cmcm.sdk.push.bean.PushMessageHead;
import com.cmcm.sdk.push.view.CMIntentActivity;
import com.cmcm.sdk.utils.PushUtils;
import com.cmcm.sdk.utils.ProviderConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the vendor push platforms (their services are not part of this project), shared by
 * XiaomiPush, HuaweiPush, OppoPush and VivoPush. Registering computes a reg id locally (SHA-1 of
 * ANDROID_ID and platform), keeps it with its time in ProviderConfig as
 * "&lt;platform&gt;_regid"/"_regtime" and tells the app as a platform would. The deliver* hooks let a
 * run play the platform's messages.
 */
public abstract class BrandPush implements PushRegister {
    private final String mPlatform;

    protected BrandPush(String platform) {
        mPlatform = platform;
    }

    @Override
    public void initialize(Context context) {
        ProviderConfig.init(context.getApplicationContext());
    }

    @Override
    public void register(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String regId = sha1(androidId + "|" + mPlatform);
        ProviderConfig.putString(mPlatform + "_regid", regId);
        ProviderConfig.putLong(mPlatform + "_regtime", System.currentTimeMillis());
        PushUtils.sendMessage(context, CMPushSDKReceiver.ACTION_RECEIVE_REGISTER, new CMPushSDKMessage(mPlatform, regId, null, 0, null));
        PushUtils.sendCommandResult(context, new CMPushCommandMessage("register", mPlatform, 0, null));
    }

    @Override
    public void unregister(Context context) {
        ProviderConfig.putString(mPlatform + "_regid", "");
        ProviderConfig.putLong(mPlatform + "_regtime", 0L);
    }

    @Override
    public String getRegId(Context context) {
        return ProviderConfig.getString2(mPlatform + "_regid", "");
    }

    @Override
    public long getRegTime(Context context) {
        return ProviderConfig.getLong(mPlatform + "_regtime", 0L);
    }

    /**
     * A pass-through payload: with a "type" it goes through the SDK's filter, else to the app.
     */
    public void deliverThrough(Context context, String payload) throws JSONException {
        JSONObject json = new JSONObject(payload);
        if (json.has("type")) {
            PushMessageFilter.dispatchMessage(context, json.optString("msg"), PushMessageHead.fromJson(json), json.optString("callback"));
        } else {
            PushUtils.sendMessage(context, CMPushSDKReceiver.ACTION_RECEIVE_THROUGH_MESSAGE,
                    new CMPushSDKMessage(mPlatform, getRegId(context), payload, 0, null));
        }
    }

    public void deliverNotification(Context context, String content, Bundle extras) {
        PushUtils.sendMessage(context, CMPushSDKReceiver.ACTION_RECEIVE_NOTIFICATION,
                new CMPushSDKMessage(mPlatform, getRegId(context), content, 0, notificationBundle(content, extras)));
    }

    /** The notification's extras as the platform hands them over. */
    protected Bundle notificationBundle(String content, Bundle extras) {
        return extras;
    }

    /**
     * The user tapped the platform's notification: the app hears of it and CMIntentActivity opens
     * with the push's extras.
     */
    public void deliverClick(Context context, String content, Bundle extras) {
        PushUtils.sendMessage(context, CMPushSDKReceiver.ACTION_NOTIFICATION_CLICK,
                new CMPushSDKMessage(mPlatform, getRegId(context), content, 0, extras));
        Intent intent = new Intent(context, CMIntentActivity.class).putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
