/*
 * Starts a tip screen with the type and a copy of the tips packed into the intent; onCreate shows
 * those tips through GuideTips.
 */
package com.cmcm.permission.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.cmcm.permission.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Step-by-step tips over a system settings page (type 1, 2 or 4 of the guide styles); a touch
 * closes it.
 */
public class KPermissionGuideActivity extends Activity {
    public static final String EXTRA_TYPE = "guide_type";
    public static final String EXTRA_TIPS = "guide_tips";

    public static void toStart(Context context, int type, List<CharSequence> tips) {
        Intent intent = new Intent(context, KPermissionGuideActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        // A null list becomes an empty one, so onCreate always receives a list and GuideTips adds
        // no lines. The extra needs an ArrayList, hence the copy.
        intent.putCharSequenceArrayListExtra(EXTRA_TIPS, tips == null ? new ArrayList<CharSequence>() : new ArrayList<>(tips));
        // Only a non-activity context needs NEW_TASK; an activity context opens the screen in its
        // own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_guide_activity);
        GuideTips.show(this, getIntent().getCharSequenceArrayListExtra(EXTRA_TIPS));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch, including a move, finishes the screen, and the event is reported as consumed.
        finish();
        return true;
    }
}
