/*
 * Carries a command's name, platform, result code and reason across processes as a Parcelable. The
 * fields are written and read in one fixed order; the two lists must stay in step.
 */
package com.cmcm.sdk.push.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of a command (such as "register") on a platform.
 */
public class CMPushCommandMessage implements Parcelable {
    private final String command;
    private final String platform;
    private final int resultCode;
    private final String reason;

    public CMPushCommandMessage(String command, String platform, int resultCode, String reason) {
        this.command = command;
        this.platform = platform;
        this.resultCode = resultCode;
        this.reason = reason;
    }

    /**
     * Must read in the order writeToParcel writes: command, platform, code, reason.
     */
    protected CMPushCommandMessage(Parcel in) {
        command = in.readString();
        platform = in.readString();
        resultCode = in.readInt();
        reason = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(command);
        dest.writeString(platform);
        dest.writeInt(resultCode);
        dest.writeString(reason);
    }

    @Override
    public int describeContents() {
        // No file descriptors inside, so no special content flags.
        return 0;
    }

    /**
     * Android needs this static CREATOR to rebuild the object from a parcel.
     */
    public static final Creator<CMPushCommandMessage> CREATOR = new Creator<CMPushCommandMessage>() {
        @Override
        public CMPushCommandMessage createFromParcel(Parcel in) {
            return new CMPushCommandMessage(in);
        }

        @Override
        public CMPushCommandMessage[] newArray(int size) {
            return new CMPushCommandMessage[size];
        }
    };
}
