/*
 * Shows the cover window that the host configures through CMPermissionSDK: onInitGuide builds a
 * full-screen floating window and creates the content view from the configured cover view via
 * PermissionViewFactory. show attaches that view and calls onAttachedToWindow. The rect and
 * permission type are ignored, and show does nothing if the config, the view or the window is
 * missing.
 */
package com.cmcm.permission.sdk.semiautomatic.guide;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

import com.cmcm.permission.sdk.semiautomatic.IPermissionView;
import com.cmcm.permission.sdk.semiautomatic.PermissionViewFactory;
import com.cmcm.permission.sdk.ui.view.FloatingWindow;
import com.cmcm.permission.sdk.util.UIUtils;
import com.cmcm.wrapper.CMPermissionConfig;
import com.cmcm.wrapper.CMPermissionSDK;

/**
 * Description: 外部接入的覆盖窗口
 */
class SemiautomaticCoverWindowGuide implements ISemiAutomaticGuide {
    private FloatingWindow mWindow;
    private IPermissionView mPermissionView;
    private View mContentView;

    @Override
    public void show(Rect rect, int permissionType) {
        if (mWindow == null) {
            return;
        }
        if (mPermissionView == null) {
            return;
        }

        if (mContentView == null) {
            return;
        }
        mWindow.show(mContentView);
        mPermissionView.onAttachedToWindow(mContentView.getContext());
    }

    @Override
    public void hide() {
        if (mWindow == null) {
            return;
        }
        mWindow.dismiss();
    }

    /**
     * The permission view is released before the window is dismissed. Because mPermissionView is
     * then null, later show calls return early, even though mWindow and mContentView are kept.
     */
    @Override
    public void destroy() {
        if (mPermissionView != null) {
            mPermissionView.onDestroy();
            mPermissionView = null;
        }
        hide();
    }

    @Override
    public void onInitGuide(Context context) {
        if (context == null) {
            return;
        }

        mWindow = new FloatingWindow(context);
        mWindow.setWindowSize(UIUtils.getScreenHeight(context), UIUtils.getScreenWidth(context));
        mWindow.setGravity(Gravity.CENTER);

        initPermissionView(context);
    }

    private void initPermissionView(Context context) {
        CMPermissionConfig config = CMPermissionSDK.getInstance().getConfig();
        if (config == null) {
            return;
        }

        // A null config or null factory result leaves mContentView unset, which makes show a
        // no-op.
        mPermissionView = PermissionViewFactory.instance(config.getCoverWindowView());
        if (mPermissionView == null) {
            return;
        }

        mContentView = mPermissionView.onCreateView(null, context, null, true);
    }
}
