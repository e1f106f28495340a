/*
 * Holds one string constant, the URI scheme name.
 */
package com.cmcm.android_plugins;

public class Constants {

    public static final String SCHEME = "pickmylove";
}
