/*
 * A progress dialog that cannot be cancelled; its message is read from a string resource through
 * the activity.
 */
package com.cmcm.cn.loginsdk.commonlogin;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The wait dialog of the phone login.
 */
public class LoginAnumProgressDialog extends ProgressDialog {
    public LoginAnumProgressDialog(Activity activity, int messageResId) {
        super(activity);
        setMessage(activity.getString(messageResId));
        setCancelable(false);
    }
}
