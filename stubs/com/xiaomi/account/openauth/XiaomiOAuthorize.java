package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;
import android.app.Activity;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the Xiaomi sign-in SDK (the sign-in service is not part of this project). There is
 * no user to ask: the code is a hash of the app id and the redirect URL. An app id that is not
 * positive gets an error result, a missing redirect URL an exception.
 */
public class XiaomiOAuthorize {
    private long appId;
    private boolean noMiui;
    private String redirectUrl;

    public XiaomiOAuthorize setAppId(long appId) {
        this.appId = appId;
        return this;
    }

    public XiaomiOAuthorize setNoMiui(boolean noMiui) {
        this.noMiui = noMiui;
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetOAuthCode(Activity activity) {
        return new XiaomiOAuthFuture<XiaomiOAuthResults>() {
            @Override
            public XiaomiOAuthResults getResult() throws OperationCanceledException, IOException, XMAuthericationException {
                if (redirectUrl == null || redirectUrl.isEmpty()) {
                    throw new XMAuthericationException("no redirect url");
                }
                if (appId <= 0) {
                    return new XiaomiOAuthResults(null, "invalid app id " + appId);
                }
                try {
                    byte[] digest = MessageDigest.getInstance("SHA-1")
                            .digest((appId + "|" + redirectUrl).getBytes(Charset.forName("UTF-8")));
                    return new XiaomiOAuthResults(String.format("%040x", new BigInteger(1, digest)), null);
                } catch (NoSuchAlgorithmException e) {
                    throw new IOException(e);
                }
            }
        };
    }
}
