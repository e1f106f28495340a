/*
 * Holds the names of the push platforms registered in this process in one shared list.
 */
package com.cmcm.sdk.push.bean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The platforms registered in this process.
 */
public class PushRegistry {
    private static final PushRegistry sInstance = new PushRegistry();

    /**
     * Copy-on-write, so an iterator sees the list as it was when iteration began, even while
     * another thread adds.
     */
    private final List<String> mPlatforms = new CopyOnWriteArrayList<>();

    public static PushRegistry getInstance() {
        return sInstance;
    }

    public List<String> getPlatformList() {
        // Returns the live list; additions through it are seen by every caller.
        return mPlatforms;
    }

    public List<String> getBrands() {
        // The very same list as getPlatformList, not a copy.
        return mPlatforms;
    }
}
