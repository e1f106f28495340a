/*
 * Collects helpers of the login SDK: reading a stream into UTF-8 text, the sid and sig request
 * headers, and checking whether this app hosts the shared account store. The sid is one random
 * value per process. Both signatures are MD5 hex digests over a sid plus the app id or plat and
 * the salt from LoginSDK, so signing before init uses an empty id and salt.
 */
package com.cmcm.cn.loginsdk.util;

import android.content.Context;
import android.content.pm.ProviderInfo;

import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.newstorage.AccountSourceProvider;
import com.cmcm.sdk.utils.PushUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class Utils {
    /**
     * Set once, lazily, under the class lock in getSidHeader, and never changed after that.
     */
    private static String sSid;

    public static boolean isNetworkActive(Context context) {
        return PushUtils.isNetworkAvailable(context);
    }

    public static byte[] getBytesByInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String getStringByBytes(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * A 16-hex id, made once per process.
     */
    public static synchronized String getSidHeader() {
        if (sSid == null) {
            byte[] random = new byte[8];
            new SecureRandom().nextBytes(random);
            // Signum 1 reads the bytes as unsigned, and %016x pads with zeros, so the id is always
            // 16 lowercase hex digits even when the leading bytes are zero.
            sSid = String.format("%016x", new BigInteger(1, random));
        }
        return sSid;
    }

    public static String getSigHeader() {
        // The parts are joined without separators: sid "ab", id "1" and salt "2" hash the string
        // "ab12".
        return md5(getSidHeader() + LoginSDK.getAppId() + LoginSDK.getAppSalt());
    }

    public static String calNewSigHeader(String sid, String plat) {
        return md5(sid + plat + LoginSDK.getAppSalt());
    }

    /**
     * True only when this app hosts the shared account store.
     */
    public static boolean isCMApp(Context context) {
        ProviderInfo info = context.getPackageManager().resolveContentProvider(AccountSourceProvider.AUTORITY, 0);
        return info != null && context.getPackageName().equals(info.packageName);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Padded to 32 hex digits, so a digest that starts with zero bytes keeps its full
            // length.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
