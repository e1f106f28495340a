package com.cmcm.permission.sdk.accessibilityopen;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.cmcm.permission.R;
import com.cmcm.permission.sdk.permissionguide.FloatingData;
import com.cmcm.permission.sdk.permissionguide.FloatingDataController;
import com.cmcm.permission.sdk.ui.GuideTips;

/**
 * A see-through guide with the tips of the rule waiting under its "float_type" key; a touch
 * closes it. With "need_switch" it was opened before the settings page, which covers it, and it
 * closes when the user comes back.
 */
public class FixToastTransparentActivity extends Activity {
    private int mKey;
    private boolean mNeedSwitch;
    private int mResumes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.permission_guide_activity);
        mKey = getIntent().getIntExtra("float_type", 0);
        mNeedSwitch = getIntent().getBooleanExtra("need_switch", false);
        FloatingData data = FloatingDataController.getInstance().getData(mKey);
        if (data == null || data.getCallback() == null) {
            finish();
            return;
        }
        GuideTips.show(this, data.getCallback().getTips());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNeedSwitch && ++mResumes > 1) {
            close();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        close();
        return true;
    }

    private void close() {
        FloatingDataController.getInstance().removeData(mKey);
        finish();
        overridePendingTransition(0, 0);
    }
}
