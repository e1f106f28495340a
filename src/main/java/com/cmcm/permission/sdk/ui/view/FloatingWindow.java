/*
 * Holds a single view as a non-focusable, wrap-content overlay window above other apps, placed
 * through the system WindowManager. The layout params are set up in the constructor and can be
 * changed by the setters; changes apply the next time show() adds a view. show() and dismiss()
 * track the attached view, so repeated calls of either are ignored.
 */
package com.cmcm.permission.sdk.ui.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * An overlay window over other apps (needs the overlay permission): one view at a time.
 */
public class FloatingWindow {
    private final WindowManager mWindowManager;
    /**
     * One params object is shared by each show, so setter changes reach the next added view, not
     * one already shown.
     */
    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
    private View mView;

    public FloatingWindow(Context context) {
        mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // API 26 and above use the overlay type; older systems use the phone type.
        mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        mParams.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so keys and focus stay with the app beneath.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.gravity = Gravity.CENTER;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public void setGravity(int gravity) {
        mParams.gravity = gravity;
    }

    /**
     * Adds flags to FLAG_NOT_FOCUSABLE.
     */
    public void setWindowLayoutParamsFlag(int flags) {
        // Replaces earlier extra flags rather than adding to them, and always keeps not-focusable.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | flags;
    }

    /**
     * Height comes first, then width.
     */
    public void setWindowSize(int height, int width) {
        mParams.height = height;
        mParams.width = width;
    }

    public void show(View view) {
        // Only one view at a time; a second show is ignored until dismiss.
        if (mView != null) {
            return;
        }
        mWindowManager.addView(view, mParams);
        mView = view;
    }

    public void dismiss() {
        if (mView == null) {
            return;
        }
        mWindowManager.removeView(mView);
        mView = null;
    }
}
