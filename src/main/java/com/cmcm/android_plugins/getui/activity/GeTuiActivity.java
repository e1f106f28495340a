/*
 * Declares an activity that inherits all its behaviour from EnhActivity.
 */
package com.cmcm.android_plugins.getui.activity;

import com.sdk.plus.EnhActivity;

public class GeTuiActivity extends EnhActivity {
}
