package com.cmcm.android_plugins;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Calls into the Unity side. A failing send is logged and dropped, so callers never see it.
 */
public class UnityUtils {
    private static final String TAG = "UnityUtils";

    public static void invokeUnity(String obj, String method, String msg) {
        try {
            UnityPlayer.UnitySendMessage(obj, method, msg);
        } catch (Throwable t) {
            Log.e(TAG, "invokeUnity " + obj + "." + method + " failed", t);
        }
    }

    public static Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }
}
