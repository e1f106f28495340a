package com.cmcm.permission.sdk.accessibilityopen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.cmcm.permission.R;
import com.cmcm.permission.sdk.client.AccessibilityBridge;
import com.cmcm.permission.sdk.util.AccessibilityUtil;
import com.cmcm.permission.sdk.util.CommonUtils;

/**
 * A see-through screen that sends the user to the accessibility settings and answers once: true
 * when the service connects or is on when the user comes back.
 */
public class AccessibilityFacadeActivity extends Activity {
    private static final String EXTRA_SHOW_TIP = "show_tip";
    private static final String EXTRA_ENTRANCE_FROM = "entrance_from";

    private static AccessibilityStateListener sListener;

    private boolean mSettingsOpened;

    public interface AccessibilityStateListener {
        void onAccessibilityOpenState(boolean opened);
    }

    public static void jumpToAccessibilitySetting(Context context, boolean showTip, AccessibilityStateListener listener,
                                                  String entranceFrom) {
        sListener = listener;
        Intent intent = new Intent(context, AccessibilityFacadeActivity.class);
        intent.putExtra(EXTRA_SHOW_TIP, showTip);
        intent.putExtra(EXTRA_ENTRANCE_FROM, entranceFrom);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccessibilityBridge.getInstance().setConnectListener(new Runnable() {
            @Override
            public void run() {
                answer(true);
            }
        });
        mSettingsOpened = CommonUtils.startActivity(this, new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        if (getIntent().getBooleanExtra(EXTRA_SHOW_TIP, false)) {
            Toast.makeText(this, R.string.onekey_accessibility_tip, Toast.LENGTH_LONG).show();
        }
        if (!mSettingsOpened) {
            answer(false);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        answer(AccessibilityUtil.isAccessibilitySettingsOn(this));
    }

    private void answer(boolean opened) {
        AccessibilityStateListener listener = sListener;
        sListener = null;
        AccessibilityBridge.getInstance().setConnectListener(null);
        if (listener != null) {
            listener.onAccessibilityOpenState(opened);
        }
        finish();
    }
}
