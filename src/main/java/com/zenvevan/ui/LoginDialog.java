/*
 * Shows a supplied view in a dialog pinned to the bottom of the screen at full width over a
 * translucent dark background. The constructor sets the cancel behaviour, then the window
 * attributes, then wraps the view in a centered RelativeLayout as the content. show may be called
 * from any thread.
 */
package com.zenvevan.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zenvevan.utils.HandlerUtils;
import com.zenvevan.utils.Utils;

public class LoginDialog extends Dialog {

    private Context mContext;

    private View mContentView;

    private WindowManager.LayoutParams mParams;

    public LoginDialog(Context context, View contentView) {
        super(context);
        mContentView = contentView;
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setCancelable(false);
        // Back-key cancel is turned off here, while touches outside the dialog are set to cancel
        // it.
        setCanceledOnTouchOutside(true);
        initWindow();
        initView();
    }

    private void initWindow() {
        // The decor view is tinted with #99000000, a partly transparent black, while the window
        // background below it is made transparent.
        getWindow().getDecorView().setBackgroundColor(Color.parseColor("#99000000"));
        mParams = getWindow().getAttributes();
        mParams.gravity = Gravity.BOTTOM;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        Utils.setWindowAttributes(getWindow(), mParams);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void initView() {
        RelativeLayout rootView = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams layoutParams;
        // Before Lollipop the root fills the dialog and the platform title divider is made
        // transparent if found; from Lollipop on, the root wraps its content.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.setGravity(Gravity.CENTER);
            // hide the divider line below the title
            View titleDivider = findViewById(
                    mContext.getResources().getIdentifier("android:id/titleDivider", null, null));
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        rootView.setLayoutParams(layoutParams);
        rootView.setGravity(Gravity.CENTER);
        // The content view must not already have a parent, or addView throws.
        rootView.addView(mContentView);
        setContentView(rootView);
    }

    @Override
    public void show() {
        // Off the main thread, show is posted and returns before the dialog appears. Exceptions
        // from showing are swallowed, there too.
        try {
            // The current thread is compared with the main handler's looper thread to choose
            // between showing now and posting.
            if (Thread.currentThread().getId() == HandlerUtils.getMainHandler().getLooper()
                    .getThread().getId()) {
                super.show();
            } else {
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LoginDialog.super.show();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

}
