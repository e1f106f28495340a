/*
 * Shows a highlight overlay in a full-screen floating window with an inflated layout. show
 * attaches the layout and sizes its bottom block so it starts at the rect's bottom edge, and the
 * first touch on the content hides the window. onInitGuide must run before show, because show uses
 * mContentView without a null check.
 */
package com.cmcm.permission.sdk.semiautomatic.guide;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cmcm.permission.R;
import com.cmcm.permission.sdk.ui.view.FloatingWindow;
import com.cmcm.permission.sdk.util.UIUtils;

/**
 * Description: 半自动advice高亮显示引导类 通过窗口管理显示
 */
class SemiAutomaticHighLightWindowGuide implements ISemiAutomaticGuide, View.OnTouchListener {
    private FloatingWindow mWindow;
    private View mContentView;

    @Override
    public void show(Rect rect, int permissionType) {
        if (rect == null) {
            return;
        }

        // After destroy, mWindow is null, so nothing is attached, but the layout below is still
        // resized.
        if (mWindow != null) {
            mWindow.show(mContentView);
            mContentView.setOnTouchListener(this);
        }

        View bottomRl = mContentView.findViewById(R.id.guide_bottom_re);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomRl.getLayoutParams();
        if (layoutParams == null) {
            return;
        }

        // Example: screen height 2000, rect top 600, bottom 800, and 25dp = 75px at density 3. The
        // height is 2000 - 800 + 75 = 1275 and the top margin is 800 - 600 = 200.
        layoutParams.height = UIUtils.getScreenHeight(mContentView.getContext()) - rect.bottom + UIUtils.dp2px(mContentView.getContext(), 25f);
        layoutParams.topMargin = rect.bottom - rect.top;
        bottomRl.setLayoutParams(layoutParams);
    }

    @Override
    public void hide() {
        if (mWindow != null) {
            mWindow.dismiss();
        }
    }

    @Override
    public void destroy() {
        if (mWindow != null) {
            mWindow.dismiss();
            mWindow = null;
        }
    }

    @Override
    public void onInitGuide(Context context) {
        mWindow = new FloatingWindow(context);
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setWindowLayoutParamsFlag(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mWindow.setWindowSize(UIUtils.getScreenHeight(context), UIUtils.getScreenWidth(context));
        mContentView = LayoutInflater.from(context).inflate(R.layout.accessibility_super_vivo_guide_view, null, false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch dismisses the window; returning false does not consume the event.
        hide();
        return false;
    }
}
