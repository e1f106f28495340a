/*
 * Keeps a duplicate-free observer list under a lock. Subclasses call getObservers to iterate a
 * snapshot while others subscribe or unsubscribe.
 */
package com.cmcm.common.base;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class AbsScribe<T extends IObserver> implements IScribe<T> {
    private final List<T> mObservers = new ArrayList<>();

    @Override
    public void scribe(T observer) {
        synchronized (mObservers) {
            // Duplicates are detected with equals, so a second registration of an equal observer
            // is ignored.
            if (mObservers.contains(observer)) {
                return;
            }
            mObservers.add(observer);
        }
    }

    @Override
    public void unScribe(T observer) {
        synchronized (mObservers) {
            if (!mObservers.contains(observer)) {
                return;
            }
            mObservers.remove(observer);
        }
    }

    /**
     * When empty, this returns the internal list itself rather than a copy, so callers must not
     * add to it.
     */
    protected List<T> getObservers() {
        synchronized (mObservers) {
            if (mObservers.isEmpty()) {
                return mObservers;
            }

            final List<T> result = new ArrayList<>(mObservers.size());
            result.addAll(mObservers);
            return result;
        }
    }
}
