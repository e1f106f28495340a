package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player (the engine is not part of this project). It keeps the
 * current Unity activity and records each message sent to a Unity game object.
 */
public class UnityPlayer {
    private static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    /** Each message as "object.method(arg)", oldest first. */
    public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String obj, String method, String arg) {
        String message = obj + "." + method + "(" + arg + ")";
        Log.i(TAG, "UnitySendMessage " + message);
        sentMessages.add(message);
    }
}
