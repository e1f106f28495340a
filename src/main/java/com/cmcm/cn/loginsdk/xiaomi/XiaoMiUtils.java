/*
 * Obtains a Xiaomi account OAuth authorization code for an app id and redirect URL, then reports
 * the outcome to a caller-supplied callback. One shared instance is reached through getInstance.
 * isMiui inspects build properties, and its result sets the SDK's no-MIUI flag before the
 * authorization starts.
 */
package com.cmcm.cn.loginsdk.xiaomi;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Build;

import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.IOException;

public class XiaoMiUtils {
    private final int[] SCOPE = {1, 2, 3, 4};

    private XiaoMiUtils() {
    }

    /**
     * Returns the single instance held by the nested holder class; the JVM creates it when
     * Instance is first initialized, which happens once even under concurrent calls.
     */
    public static XiaoMiUtils getInstance() {
        return Instance.xiaoMiUtils;
    }

    static class Instance {
        private static XiaoMiUtils xiaoMiUtils = new XiaoMiUtils();
    }

    /**
     * Does nothing, and calls no callback, when the activity or callback is null; otherwise every
     * SDK outcome, including any exception or error thrown, is turned into a callback call.
     */
    public void getCode(final Activity activity, final long appId, String redirectUrl, final LoginXiaoMiCallBack loginXiaoMiCallBack) {
        if (activity == null || loginXiaoMiCallBack == null) {
            return;
        }
        XiaomiOAuthResults results;
        try {
            // The no-MIUI flag is the negation of isMiui, so a device matching none of the build
            // checks is flagged as not running MIUI.
            results = new XiaomiOAuthorize()
                    .setAppId(appId)
                    .setNoMiui(!isMiui())
                    .setRedirectUrl(redirectUrl)
                    .startGetOAuthCode(activity)
                    .getResult();
            // A null result is reported as a failure with a fixed message rather than left to
            // throw on hasError.
            if (results == null) {
                loginXiaoMiCallBack.FailedLoginCode("result error");
                return;
            }
            if (results.hasError()) {
                loginXiaoMiCallBack.FailedLoginCode(results.getErrorMessage());
            } else {
                loginXiaoMiCallBack.SucuessLoginCode(results.getCode());
            }
        } catch (IOException e) {
            loginXiaoMiCallBack.FailedLoginCode(e.toString());
        } catch (OperationCanceledException e) {
            loginXiaoMiCallBack.FailedLoginCode(e.toString());
        } catch (XMAuthericationException e) {
            loginXiaoMiCallBack.FailedLoginCode(e.toString());
        } catch (Throwable throwable) {
            loginXiaoMiCallBack.FailedLoginCode(throwable.toString());
        }
    }

    public static boolean isMiui() {
        String value = null;
        try {
            value = Build.DISPLAY;
        } catch (NoSuchFieldError error) {
            error.printStackTrace();
        }
        if (value != null && value.toUpperCase().contains("MIUI")) {
            return true;
        }
        value = Build.MODEL;
        // Unlike the DISPLAY check, which upper-cases first, the MODEL, DEVICE and PRODUCT checks
        // are case-sensitive.
        if (value != null && value.contains("MI-ONE")) {
            return true;
        }
        value = Build.DEVICE;
        if (value != null && value.contains("mione")) {
            return true;
        }
        value = Build.MANUFACTURER;
        if (value != null && value.equalsIgnoreCase("Xiaomi")) {
            return true;
        }
        value = Build.PRODUCT;
        if (value != null && value.contains("mione")) {
            return true;
        }
        return false;
    }

    public interface LoginXiaoMiCallBack {
        void FailedLoginCode(String error);

        void SucuessLoginCode(String code);
    }
}
