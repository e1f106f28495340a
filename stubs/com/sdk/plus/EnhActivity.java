package com.sdk.plus;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the wake-up SDK's activity that partners start: it reports the wake-up and
 * finishes at once.
 */
public class EnhActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WakedResultReceiver.sendWaked(this, WakedType.FROM_ACTIVITY);
        finish();
    }
}
