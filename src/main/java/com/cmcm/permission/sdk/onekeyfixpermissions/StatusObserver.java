/*
 * Keeps the registered OneKeyProcessListener observers and the last RepairState. It notifies every
 * observer, on the caller's thread and in registration order, only when changeStatus receives a
 * state different from the last one. The state starts as null, so the first change to a non-null
 * state always notifies.
 */
package com.cmcm.permission.sdk.onekeyfixpermissions;

import java.util.ArrayList;
import java.util.List;

public class StatusObserver {

    private List<OneKeyProcessListener> mObservers;
    private OneKeyProcessListener.RepairState mCurrentStatus;

    public StatusObserver() {
        mObservers = new ArrayList<OneKeyProcessListener>();
        mCurrentStatus = null;
    }

    public void registObserver(OneKeyProcessListener listener) {
        if (!mObservers.contains(listener)) {
            mObservers.add(listener);
        }
    }

    public void unRegistObserver(OneKeyProcessListener listener) {
        if (mObservers.contains(listener)) {
            mObservers.remove(listener);
        }
    }

    /**
     * States are compared by reference, so passing the current state again notifies no one.
     */
    public void changeStatus(OneKeyProcessListener.RepairState status) {
        if (null == mCurrentStatus) {
            mCurrentStatus = status;
            onStatusChanged();
        } else if (mCurrentStatus != status) {
            mCurrentStatus = status;
            onStatusChanged();
        }
    }

    private void onStatusChanged() {
        for (OneKeyProcessListener listener : mObservers) {
            listener.onStatusChanged(mCurrentStatus);
        }
    }

    public OneKeyProcessListener.RepairState getCurrentStatus() {
        return mCurrentStatus;
    }

}
