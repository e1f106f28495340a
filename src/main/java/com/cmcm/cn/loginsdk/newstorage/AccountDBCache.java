/*
 * Lazily caches the login history list from AccountUserProxy in a static field. A null or empty
 * cached list causes the next read to reload from the proxy.
 */
package com.cmcm.cn.loginsdk.newstorage;

import android.content.Context;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;

import java.util.List;

public class AccountDBCache {
    private static List<UserInfoBean> userInfoBeans;

    public static List<UserInfoBean> getUserInfoBeans(Context context) {
        if (null == context) {
            return null;
        }

        if (userInfoBeans != null
                && !userInfoBeans.isEmpty()) {
            return userInfoBeans;
        }

        userInfoBeans = AccountUserProxy.getAccountUserProxy(context).getHistoryLoginInfomation();
        return userInfoBeans;
    }

    /**
     * Empties the shared list in place, so any caller holding the returned reference sees it empty
     * too.
     */
    public static void clearInfos() {
        if (userInfoBeans != null) {
            userInfoBeans.clear();
        }
    }
}
