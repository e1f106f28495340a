package com.cmcm.permission.sdk.communicator;

import android.os.Bundle;

/**
 * Sends a message (state = its what) to the other side of the SDK.
 */
public interface IMessageHandler {
    void dispatchMessage(int state, int errCode);

    void dispatchMessage(int state, Object data);

    void dispatchMessage(int state, int errCode, Object data);

    void dispatchMessage(int state, Bundle bundle);
}
