package com.sdk.plus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the wake-up SDK's result receiver (the SDK's service is not part of this project).
 * A broadcast on {@link #ACTION_CID} hands its {@link #EXTRA_CID} to onReceivedCid; any other,
 * such as {@link #ACTION_WAKED} from the Enh* components, goes to onWaked with its
 * {@link #EXTRA_WAKED_TYPE}.
 */
public abstract class WakedResultReceiver extends BroadcastReceiver {
    public static final String ACTION_CID = "com.sdk.plus.action.CID";
    public static final String ACTION_WAKED = "com.sdk.plus.action.WAKED";
    public static final String EXTRA_CID = "cid";
    public static final String EXTRA_WAKED_TYPE = "waked_type";

    public abstract void onWaked(WakedType wakedType, Context context, Intent intent);

    public abstract void onReceivedCid(String cid);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_CID.equals(intent.getAction())) {
            onReceivedCid(intent.getStringExtra(EXTRA_CID));
        } else {
            onWaked((WakedType) intent.getSerializableExtra(EXTRA_WAKED_TYPE), context, intent);
        }
    }

    static void sendWaked(Context context, WakedType type) {
        context.sendBroadcast(new Intent(ACTION_WAKED).setPackage(context.getPackageName())
                .putExtra(EXTRA_WAKED_TYPE, type));
    }
}
