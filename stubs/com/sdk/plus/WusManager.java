package com.sdk.plus;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the wake-up SDK's manager (the SDK's service is not part of this project): it keeps
 * the app's Enh* subclasses; init only logs them, partners start them from outside.
 */
public class WusManager {
    private static final WusManager INSTANCE = new WusManager();

    private Class<? extends Activity> mActivity;
    private Class<? extends Service> mService;
    private Class<? extends ContentProvider> mProvider;

    public static WusManager getInstance() {
        return INSTANCE;
    }

    public void registerUserActivity(Class<? extends Activity> activity) {
        mActivity = activity;
    }

    public void registerUserService(Class<? extends Service> service) {
        mService = service;
    }

    public void registerProvider(Class<? extends ContentProvider> provider) {
        mProvider = provider;
    }

    public void init(Context context) {
        Log.i("WusManager", "init " + context.getPackageName() + " activity=" + mActivity
                + " service=" + mService + " provider=" + mProvider);
    }
}
