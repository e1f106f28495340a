/*
 * Static helpers start and end a full-screen activity that places a band view from its top and
 * bottom extras. The newest instance is held through a weak reference, so killToastGuideActivity
 * can finish it from outside.
 */
package com.cmcm.permission.sdk.semiautomatic.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cmcm.permission.R;

import java.lang.ref.WeakReference;

/**
 * A see-through screen that marks the band between top and bottom (the node to tap); a touch
 * closes it.
 */
public class ToastGuideActivity extends Activity {
    private static final String EXTRA_TOP = "top";
    private static final String EXTRA_BOTTOM = "bottom";

    /**
     * A weak reference keeps a closed screen collectable; only the most recently created instance
     * is reachable here.
     */
    private static WeakReference<ToastGuideActivity> sLive = new WeakReference<>(null);

    public static void startToastGuideActivity(Context context, int top, int bottom) {
        Intent intent = new Intent(context, ToastGuideActivity.class);
        intent.putExtra(EXTRA_TOP, top);
        intent.putExtra(EXTRA_BOTTOM, bottom);
        // NEW_TASK is always added, which lets a non-activity context start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Does nothing when no instance has been created or the reference has been collected.
     */
    public static void killToastGuideActivity(Context context) {
        ToastGuideActivity live = sLive.get();
        if (live != null) {
            live.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toast_guide_activity);
        int top = getIntent().getIntExtra(EXTRA_TOP, 0);
        int bottom = getIntent().getIntExtra(EXTRA_BOTTOM, 0);
        View band = findViewById(R.id.guide_band);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) band.getLayoutParams();
        params.topMargin = top;
        // Height is clamped at zero: top 300 with bottom 200 gives a band of no height instead of
        // a negative size.
        params.height = Math.max(0, bottom - top);
        band.setLayoutParams(params);
        // Recorded last, so killToastGuideActivity always targets the most recently created
        // screen.
        sLive = new WeakReference<>(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
