package com.cmcm.permission.sdk.semiautomatic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view that the app hands to the SDK (CMPermissionConfig activityView, coverWindowView).
 */
public interface IPermissionView {
    View onCreateView(LayoutInflater inflater, Context context, ViewGroup parent, boolean attachToRoot);

    void onAttachedToWindow(Context context);

    void onDestroy();
}
