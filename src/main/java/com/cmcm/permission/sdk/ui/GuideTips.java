/*
 * Clears the guide_tips container and then adds one TextView per tip; a null list leaves the
 * container empty.
 */
package com.cmcm.permission.sdk.ui;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.permission.R;

import java.util.List;

/**
 * Puts guide tips on a guide screen (layout permission_guide_activity), numbered when there are
 * several.
 */
public class GuideTips {
    public static void show(Activity activity, List<? extends CharSequence> tips) {
        LinearLayout container = activity.findViewById(R.id.guide_tips);
        container.removeAllViews();
        if (tips == null) {
            return;
        }
        for (int i = 0; i < tips.size(); i++) {
            TextView line = new TextView(activity);
            // A single tip is shown bare. With three tips, each line gets a prefix: "1. ", "2. "
            // and "3. ".
            line.setText(tips.size() > 1 ? (i + 1) + ". " + tips.get(i) : tips.get(i));
            container.addView(line);
        }
    }
}
