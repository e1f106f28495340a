/*
 * Declares a service that inherits all its behaviour from EnhService.
 */
package com.cmcm.android_plugins.getui.service;

import com.sdk.plus.EnhService;

public class GeTuiService extends EnhService {
}
