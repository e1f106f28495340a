package com.cmcm.permission.sdk.modle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the auto-fix service is started with: the scene whose rules it replays.
 */
public class AccessibilityInternalSetting implements Parcelable {
    private final int mScene;

    public AccessibilityInternalSetting(int scene) {
        mScene = scene;
    }

    public int getScene() {
        return mScene;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mScene);
    }

    public static final Creator<AccessibilityInternalSetting> CREATOR = new Creator<AccessibilityInternalSetting>() {
        @Override
        public AccessibilityInternalSetting createFromParcel(Parcel source) {
            return new AccessibilityInternalSetting(source.readInt());
        }

        @Override
        public AccessibilityInternalSetting[] newArray(int size) {
            return new AccessibilityInternalSetting[size];
        }
    };
}
