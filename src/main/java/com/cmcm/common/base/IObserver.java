/*
 * Marker interface with no methods that bounds the accepted observer types.
 */
package com.cmcm.common.base;

import android.support.annotation.Keep;

@Keep
public interface IObserver {
}
