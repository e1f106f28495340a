/*
 * Turns dispatch calls into android.os.Message objects and sends them to a Handler that a subclass
 * supplies. The state goes into what, an error code into arg1, and an object into obj or a Bundle
 * into the message data. Subclasses create mHandler in their constructors, and any dispatch made
 * while it is still null is dropped without notice.
 */
package com.cmcm.permission.sdk.communicator;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MessageHandlerImp implements IMessageHandler {
    protected Handler mHandler = null;

	/* (non-Javadoc)
     * @see com.cmcm.permission.sdk.communicator.IMessageHandler#dispatchMessage(int, int)
	 */
	@Override
	public void dispatchMessage(int state,int errCode){
		if (null == mHandler) {
			return;
		}
		
		// obtainMessage returns a reused Message already aimed at mHandler. Fields not set here
		// keep their defaults, so arg1 stays 0 when only an object is sent.
		Message msg = mHandler.obtainMessage();
		msg.what = state;
		msg.arg1 = errCode;
		mHandler.sendMessage(msg);
	}

    /*(non-Javadoc)
     * @see com.cmcm.permission.sdk.communicator.IMessageHandler#dispatchMessage(int, java.lang.Object)
     */
	@Override
	public void dispatchMessage(int state,Object data) {
		if (null == mHandler) {
			return;
		}
		Message msg = mHandler.obtainMessage();
        msg.what = state;
		msg.obj = data;
		mHandler.sendMessage(msg);
	}

    /*(non-Javadoc)
     * @see com.cmcm.permission.sdk.communicator.IMessageHandler#dispatchMessage(int, int, java.lang.Object)
     */
	@Override
	public void dispatchMessage(int state,int errCode,Object data) {
		if (null == mHandler) {
			return;
		}
		Message msg = mHandler.obtainMessage();
        msg.what = state;
		msg.arg1 = errCode;
		msg.obj = data;
		mHandler.sendMessage(msg);
	}

	@Override
	public void dispatchMessage(int state, Bundle bundle) {
		if (null == mHandler) {
			return;
		}
		Message msg = mHandler.obtainMessage();
		msg.what = state;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

}
