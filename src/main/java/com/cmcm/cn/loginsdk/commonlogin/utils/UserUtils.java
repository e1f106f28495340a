/*
 * Checks phone-login input and clears the stored login state.
 */
package com.cmcm.cn.loginsdk.commonlogin.utils;

import android.content.Context;

import com.cmcm.cn.loginsdk.newstorage.AccountUserProxy;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;

public class UserUtils {
    /**
     * A mainland mobile number: 1 and ten more digits.
     */
    public static boolean isPhoneNumberLegal(CharSequence number) {
        // The number is trimmed first, so " 13800000000 " passes, while a 12-digit number or one
        // starting with 2 fails.
        return number != null && number.toString().trim().matches("1\\d{10}");
    }

    public static boolean isVerificationCodeLegal(CharSequence code) {
        // Accepts 4 to 6 digits after trimming: "1234" passes and "123" fails.
        return code != null && code.toString().trim().matches("\\d{4,6}");
    }

    public static void logout(Context context) {
        AccountUserProxy.getAccountUserProxy(context).removeAllLoginMsg();
        AppSaveAccountInfoUtils.setLogOut(context, true);
    }
}
