/*
 * Contract for registering and removing observers of one IObserver subtype.
 */
package com.cmcm.common.base;

import android.support.annotation.Keep;

@Keep
public interface IScribe<T extends IObserver> {
    void scribe(T observer);
    void unScribe(T observer);
}
