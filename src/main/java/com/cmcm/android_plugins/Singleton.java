/*
 * Creates one instance per Singleton object on first get(), using double-checked locking; volatile
 * makes the stored instance visible to other threads.
 */
package com.cmcm.android_plugins;

/**
 * 单例设计模式
 */
public abstract class Singleton<T> {

    private volatile T mInstance;

    protected abstract T create();

    private final Object accessLock = new Object();

    public final T get() {
        if (mInstance == null) {
            synchronized (accessLock) {
                // If create() returns null, the next get() calls it again.
                if (mInstance == null) {
                    mInstance = create();
                }
            }
        }
        return mInstance;
    }
}
