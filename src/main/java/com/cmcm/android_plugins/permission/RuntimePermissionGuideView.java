/*
 * Shows an alert dialog that lists denied runtime permissions by their readable labels. The
 * positive button asks the supplied helper to open the settings page for the same permissions, and
 * the negative button only closes the dialog. The current dialog is held in mDialog, and show
 * closes any earlier one before building the next.
 */
package com.cmcm.android_plugins.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cmcm.android_plugins.R;
import com.cmcm.runtimepermission.sdk.IRuntimePermissionHelper;
import com.cmcm.runtimepermission.sdk.IRuntimePermissionView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's dialog for denied runtime permissions: it names them and offers the settings page.
 */
public class RuntimePermissionGuideView implements IRuntimePermissionView {
    private AlertDialog mDialog;

    @Override
    public void show(Context context, final IRuntimePermissionHelper controller, final String[] permissions) {
        // Closes the dialog from an earlier call, so a repeated call replaces it instead of
        // stacking a second one.
        dismiss();
        PackageManager pm = context.getPackageManager();
        List<String> labels = new ArrayList<>();
        for (String permission : permissions) {
            CharSequence label = permission;
            try {
                // Asks the system for the permission's label; if the package manager doesn't know
                // the name, the exception leaves the raw permission string in the list.
                label = pm.getPermissionInfo(permission, 0).loadLabel(pm);
            } catch (PackageManager.NameNotFoundException e) {
                // the name itself is shown
            }
            labels.add(label.toString());
        }
        // The joined labels become the single format argument of the message string.
        mDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.runtime_permission_title)
                .setMessage(context.getString(R.string.runtime_permission_message, TextUtils.join("、", labels)))
                .setPositiveButton(R.string.runtime_permission_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the helper the same permissions the dialog listed, as a list view
                        // over the captured array.
                        controller.gotoSettingPage(Arrays.asList(permissions));
                    }
                })
                .setNegativeButton(R.string.runtime_permission_cancel, null)
                .show();
    }

    @Override
    public void dismiss() {
        // mDialog is null before the first show, and the isShowing check skips a dialog the user
        // has already closed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
