/*
 * A single registry from int key to FloatingData for the whole process.
 */
package com.cmcm.permission.sdk.permissionguide;

import android.util.SparseArray;

/**
 * Hands a guide to FixToastTransparentActivity by key (its "float_type" extra).
 */
public class FloatingDataController {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final FloatingDataController sInstance = new FloatingDataController();

    private final SparseArray<FloatingData> mData = new SparseArray<>();

    public static FloatingDataController getInstance() {
        return sInstance;
    }

    /**
     * Every access synchronizes on this one instance, so put, get and remove from different
     * threads act on one map.
     */
    public synchronized void putData(int key, FloatingData data) {
        mData.put(key, data);
    }

    /**
     * Returns null when nothing is stored under the key, for example after removeData.
     */
    public synchronized FloatingData getData(int key) {
        return mData.get(key);
    }

    public synchronized void removeData(int key) {
        mData.remove(key);
    }
}
