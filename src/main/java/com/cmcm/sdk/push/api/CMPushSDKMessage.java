/*
 * Carries one push event to the app's receiver, with the platform, registration id, content, code
 * and an extras Bundle, as a Parcelable. Fields are written in a fixed order and read back in that
 * order; a new field must be added to both.
 */
package com.cmcm.sdk.push.api;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push event for the app's receiver: its platform, reg id, content, code and extras.
 */
public class CMPushSDKMessage implements Parcelable {
    private final String platform;
    private final String regId;
    private final String content;
    private final int code;
    private final Bundle bundle;

    public CMPushSDKMessage(String platform, String regId, String content, int code, Bundle bundle) {
        this.platform = platform;
        this.regId = regId;
        this.content = content;
        this.code = code;
        this.bundle = bundle;
    }

    /**
     * Mirror of writeToParcel; the order platform, regId, content, code, bundle must match it.
     */
    protected CMPushSDKMessage(Parcel in) {
        platform = in.readString();
        regId = in.readString();
        content = in.readString();
        code = in.readInt();
        // This class's loader lets the Bundle rebuild any custom Parcelable values it holds.
        bundle = in.readBundle(getClass().getClassLoader());
    }

    public String getPlatform() {
        return platform;
    }

    public String getRegId() {
        return regId;
    }

    public String getContent() {
        return content;
    }

    public int getCode() {
        return code;
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(platform);
        dest.writeString(regId);
        dest.writeString(content);
        dest.writeInt(code);
        dest.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this static CREATOR to rebuild messages from a parcel.
     */
    public static final Creator<CMPushSDKMessage> CREATOR = new Creator<CMPushSDKMessage>() {
        @Override
        public CMPushSDKMessage createFromParcel(Parcel in) {
            return new CMPushSDKMessage(in);
        }

        @Override
        public CMPushSDKMessage[] newArray(int size) {
            return new CMPushSDKMessage[size];
        }
    };
}
