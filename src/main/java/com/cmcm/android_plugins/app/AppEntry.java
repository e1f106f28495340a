/*
 * Keeps the process-wide Application and its application context in static fields and offers
 * resource shortcuts over them. A subclass is chosen per process. Its final onCreate(Application)
 * stores both references and then calls the subclass hook. Until that call has run, the getters
 * return null and the resource helpers fail.
 */
package com.cmcm.android_plugins.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

public abstract class AppEntry {

    private static Application sApplication;
    private static Context sAppContext;

    public static Application getApplication() {
        return sApplication;
    }

    public static Context getContext() {
        return sAppContext;
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static int getColor(@ColorRes int id) {
        return getResources().getColor(id);
    }

    public static Drawable getDrawable(@DrawableRes int id) {
        return getResources().getDrawable(id);
    }

    public static String getString(@StringRes int id) {
        return getResources().getString(id);
    }

    public static int getDimensionPixelSize(@DimenRes int id) {
        return getResources().getDimensionPixelSize(id);
    }

    /**
     * The fields are set before onCreate() so that the hook, and anything it starts, can already
     * use getContext().
     */
    public final void onCreate(Application application) {
        sApplication = application;
        sAppContext = application.getApplicationContext();
        onCreate();
    }

    protected abstract void onCreate();
}
