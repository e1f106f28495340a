/*
 * Keeps, per permission type, the elapsed-realtime start of its step and its last result, and logs
 * the duration when the step ends; both maps are guarded by the instance lock.
 */
package com.cmcm.wrapper;

import android.os.SystemClock;

import com.cmcm.permission.sdk.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Times the manual fix's steps: per permission type, when its step started and how it ended.
 */
public class PermissionStep {
    private static final PermissionStep sInstance = new PermissionStep();

    private final Map<Integer, Long> mStartTimes = new HashMap<>();
    private final Map<Integer, Integer> mResults = new HashMap<>();

    public static PermissionStep getInstance() {
        return sInstance;
    }

    public synchronized void notifyStepStart(int type, int mode) {
        mStartTimes.put(type, SystemClock.elapsedRealtime());
    }

    /**
     * @param result 0 on, -1 failed
     */
    public synchronized void notifyStepEnd(int type, int mode, int result) {
        mResults.put(type, result);
        Long start = mStartTimes.get(type);
        // Without a recorded start the duration is -1; otherwise a start at 1000 ms and an end at
        // 1250 ms give 250.
        long duration = start == null ? -1 : SystemClock.elapsedRealtime() - start;
        LogUtils.e("PermissionStep", "type " + type + " mode " + mode + " result " + result + " in " + duration + " ms");
    }
}
