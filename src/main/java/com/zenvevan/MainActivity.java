/*
 * Sets up the login SDK from string resources, starts the device login, and shows the phone-login
 * view in a dialog with itself as listener; the login callbacks then close the dialog and finish
 * the activity on success or cancel, while a failure only logs.
 */
package com.zenvevan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.commonlogin.PhoneLoginView;
import com.cmcm.cn.loginsdk.commonlogin.callback.IPhoneLoginSDKListener;
import com.cmcm.loginsdk.R;
import com.zenvevan.ui.DialogHelper;
import com.zenvevan.ui.LoginDialog;

/**
 * The login screen that the Unity side starts: it logs the device in, then offers the phone
 * login in a dialog at the bottom.
 */
public class MainActivity extends Activity implements IPhoneLoginSDKListener {
    private static final String TAG = "MainActivity";

    /**
     * Public statics filled in onCreate from resources and the package name; null before the first
     * onCreate.
     */
    public static String sLoginSdkAppId;
    public static String sAppPkg;

    private LoginDialog mLoginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sAppPkg = getPackageName();
        sLoginSdkAppId = getString(R.string.login_sdk_app_id);
        // Only the application context is handed on, so AppEntry and the login SDK keep no
        // reference to this activity after it finishes.
        AppEntry.setContext(getApplicationContext());
        LoginSDK.getInstance().init(getApplicationContext(), sLoginSdkAppId, getString(R.string.login_sdk_app_salt));
        AppEntry.deviceLogin();
        PhoneLoginView phoneLoginView = new PhoneLoginView(this);
        phoneLoginView.setLoginSDKListener(this);
        mLoginDialog = new LoginDialog(this, phoneLoginView);
        mLoginDialog.show();
    }

    @Override
    public void reportMobileLoginClick(byte click) {
        Log.d(TAG, "mobile login click " + click);
    }

    @Override
    public void onLoginSuccess(UserInfoBean userInfo, ProgressDialog dialog, boolean loginSdk) {
        DialogHelper.safeDismissDialog(dialog);
        DialogHelper.safeDismissDialog(mLoginDialog);
        finish();
    }

    @Override
    public void onLoginFail(int code, String msg) {
        // The dialog stays open, so the user can try again.
        Log.d(TAG, "login failed " + code + " " + msg);
    }

    @Override
    public void onCancelLogin() {
        DialogHelper.safeDismissDialog(mLoginDialog);
        finish();
    }
}
