package com.cmcm.cn.loginsdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The login SDK's worker thread for blocking requests.
 */
public class ThreadUtils {
    private static final ExecutorService sThread = Executors.newSingleThreadExecutor();

    public static ExecutorService getThread() {
        return sThread;
    }
}
