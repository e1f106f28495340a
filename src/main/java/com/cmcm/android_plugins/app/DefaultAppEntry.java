/*
 * Entry for processes that are neither the main nor the service process; it only stores the
 * context and starts nothing.
 */
package com.cmcm.android_plugins.app;

class DefaultAppEntry extends AppEntry {

    @Override
    protected void onCreate() {

    }
}
