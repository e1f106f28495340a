package com.cmcm.cn.loginsdk.util.security;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the stored account fields (Base64 of UTF-8); never throws.
 */
public class CyptoUtils {
    public static String encode(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Text that is not Base64 comes back as it is.
     */
    public static String decode(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
