/*
 * Delivers fix-progress events to the UI on the Handler's thread. Each message carries an event
 * code in what and a permission type in arg1. The type is resolved to an AccessibilityFixItem
 * through the controller before the registered IPermissionFixedHandler is called. ROM info
 * messages instead carry a String in obj, which goes to the controller. registerCallback may be
 * called at any time, and callback events that arrive while no callback is set are dropped.
 */
package com.cmcm.permission.sdk.communicator;

import android.os.Handler;
import android.os.Message;

import com.cmcm.permission.sdk.client.AccessibilityFixItem;
import com.cmcm.permission.sdk.client.IPermissionFixedHandler;
import com.cmcm.permission.sdk.ui.OneKeyPermissionController;

public class UiMessageHandlerImp extends MessageHandlerImp {
    public static final int UI_MSG_REPORT_ROM_INFO = 1;
    public static final int UI_MSG_SINGLE_PERM_FIXED = 2;
    public static final int UI_MSG_SINGLE_PERM_START = 3;
    public static final int UI_MSG_FIX_FINISHED = 4;
    public static final int UI_MSG_FIX_TIMEOUT = 5;

    private OneKeyPermissionController mController = null;
    /**
     * While this is true, per-permission start and fixed events are not passed on; finish and
     * timeout events are passed on either way.
     */
    private boolean mIsFinished = false;
    protected IPermissionFixedHandler mCallback = null;

    public UiMessageHandlerImp(OneKeyPermissionController controller) {
        this.mController = controller;
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    int type = msg.arg1;
                    // The lookup runs for every message, including ROM info messages. Those are
                    // sent with only an object, so their arg1 is the default 0.
                    AccessibilityFixItem item = mController.getItemByType(type);
                    String cfg;
                    switch (msg.what) {
                        case UI_MSG_REPORT_ROM_INFO:
                            cfg = (String) msg.obj;
                            mController.setRomCfgValue(cfg);
                            break;
                        case UI_MSG_SINGLE_PERM_FIXED:
                            if (null != mCallback && !mIsFinished) {
                                mCallback.onSinglePermissionFixed(item, type);
                            }
                            break;
                        case UI_MSG_FIX_FINISHED:
                            if (null != mCallback) {
                                mCallback.onFixFinished();
                            }
                            break;
                        case UI_MSG_FIX_TIMEOUT:
                            if (null != mCallback) {
                                mCallback.onFixTimeout();
                            }
                            break;
                        case UI_MSG_SINGLE_PERM_START:
                            if (null != mCallback && !mIsFinished) {
                                mCallback.onSinglePermissionFixStart(item, type);
                            }
                            break;
                    }
                    super.handleMessage(msg);
                }catch (Exception ex)
                {
                    // Any exception from the lookup, the String cast or a callback is printed and
                    // swallowed, so it does not escape the Looper's dispatch.
                    ex.printStackTrace();
                }
            }
        };
    }

    public void registerCallback(IPermissionFixedHandler callback) {
        this.mCallback = callback;
    }
}
