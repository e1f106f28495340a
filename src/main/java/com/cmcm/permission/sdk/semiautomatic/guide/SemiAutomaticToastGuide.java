/*
 * Shows a custom-view Toast placed vertically at the rect's bottom edge, with a tip text chosen by
 * permission type. onInitGuide builds the toast and its view once; later calls return early while
 * the toast exists. show requires a rect and an initialised toast, and destroy drops the toast so
 * show does nothing until the toast is rebuilt.
 */
package com.cmcm.permission.sdk.semiautomatic.guide;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.permission.R;
import com.cmcm.permission.sdk.common.AccessibilityCommon;
import com.cmcm.permission.sdk.util.UIUtils;

/**
 * Description: 半自动显示方式：Toast接口显示的方式
 */
class SemiAutomaticToastGuide implements ISemiAutomaticGuide {
    private Toast mToast;
    private View mContentView;
    private TextView mTvShowTips;

    @Override
    public void show(Rect rect, int permissionType) {
        if (rect == null) {
            return;
        }

        if (mToast == null) {
            return;
        }

        // Example: screen height 2000 and rect bottom 600 give offsetY 1000 - 600 = 400, so the y
        // offset of -400 moves the toast centre up to 600. A rect bottom below mid-screen makes
        // offsetY negative and moves the toast down.
        int offsetY = UIUtils.getScreenHeight(mContentView.getContext()) / 2 - rect.bottom;
        mToast.setGravity(Gravity.CENTER_VERTICAL, 0, -offsetY);
        mToast.show();

        if (mTvShowTips == null) {
            return;
        }
        // The text is set after show(). For a type with no string, the view keeps the text it last
        // had.
        int strId = getPermissionDescByType(permissionType);
        if (strId == -1) {
            return;
        }
        mTvShowTips.setText(mContentView.getContext().getString(strId));
    }

    @Override
    public void hide() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    @Override
    public void destroy() {
        // mTvShowTips is not cleared here, but show stops at the null mToast check first.
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
            mContentView = null;
        }
    }

    @Override
    public void onInitGuide(Context context) {
        if (mToast != null) {
            return;
        }
        if (context == null) {
            return;
        }

        mToast = new Toast(context);

        mContentView = LayoutInflater.from(context).inflate(R.layout.vivo_bg_permission_tutorail_toast_layout_new, null);
        mToast.setView(mContentView);
        mTvShowTips = mContentView.findViewById(R.id.show_tips);
        mToast.setDuration(Toast.LENGTH_LONG);
    }

    /**
     * 权限描述文字id
     */
    @StringRes
    private static int getPermissionDescByType(int type) {
        // Maps the five supported permission-type constants to their description strings and
        // returns -1 for any other type.
        switch (type) {
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_FLOATWINDOW:
                return R.string.float_window_desc;

            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_NOTIFICATION:
                return R.string.notification;

            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_AUTO_START:
                return R.string.auto_start;

            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_WRITE_SETTING:
                return R.string.write_settings;

            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_SCREEN_LOCK_OVERLAY:
                return R.string.lock_screen_display;
            default:
                break;
        }
        return -1;
    }
}
