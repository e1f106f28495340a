package com.cmcm.android_plugins.getui.provider;

import com.sdk.plus.EnhProvider;

/**
 * 个推外层provider
 */
public class GeTuiProvider extends EnhProvider {
}
