/*
 * Starts a picture guide on the shared guide layout. It makes the image visible and shows either
 * two Meizu step tips or one generic tip, depending on the is_meizu extra.
 */
package com.cmcm.permission.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.cmcm.permission.R;

import java.util.Arrays;
import java.util.Collections;

/**
 * The picture guide over a ROM's settings page (index 0..12 of the guide styles); a touch closes
 * it.
 */
public class MIUIGuideActivity extends Activity {
    public static final String EXTRA_INDEX = "guide_index";
    public static final String EXTRA_IS_MEIZU = "is_meizu";

    public static void toStart(Context context, int index, boolean isMeizu) {
        Intent intent = new Intent(context, MIUIGuideActivity.class);
        intent.putExtra(EXTRA_INDEX, index);
        intent.putExtra(EXTRA_IS_MEIZU, isMeizu);
        // NEW_TASK is added only for a non-activity context, as in KPermissionGuideActivity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_guide_activity);
        // This screen is the one that turns the image on; KPermissionGuideActivity uses the same
        // layout with tips only.
        findViewById(R.id.guide_image).setVisibility(View.VISIBLE);
        // A missing flag reads as false, so the single generic tip is shown.
        if (getIntent().getBooleanExtra(EXTRA_IS_MEIZU, false)) {
            // Two tips are passed, so GuideTips numbers them "1." and "2."; the second is the
            // shared step string.
            GuideTips.show(this, Arrays.asList(getText(R.string.meizu_permission_guide_tips_step_one),
                    getText(R.string.common_permission_guide_tips_step_two)));
        } else {
            // A single tip, so it is shown without a number.
            GuideTips.show(this, Collections.singletonList(getText(R.string.permission_guide_tips)));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
