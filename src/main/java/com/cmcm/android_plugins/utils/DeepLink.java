package com.cmcm.android_plugins.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DeepLink {
    private static final String Tag = "DeepLink";

    private String mScheme;
    private String mAction;
    private final Map<String, Object> mParams = new HashMap<>();
    private final String mLinkStr;

    /**
     * Throws IllegalArgumentException when scheme or action is null or empty; params is copied, so
     * later builder changes do not reach this link.
     */
    private DeepLink(String scheme, String action, Map<String, Object> params) {

        if (TextUtils.isEmpty(scheme)) {

            throw new IllegalArgumentException("Scheme must be not empty.");
        }

        if (TextUtils.isEmpty(action)) {

            throw new IllegalArgumentException("Action must be not empty.");
        }

        mScheme = scheme;
        mAction = action;
        mParams.clear();
        mParams.putAll(params);
        mLinkStr = CreateLinkStr();
    }

    private String CreateLinkStr() {

        Uri.Builder builder = new Uri.Builder()
                .scheme(mScheme)
                .encodedAuthority(mAction);

        if (!mParams.isEmpty()) {
            Set<Map.Entry<String, Object>> entries = mParams.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }

        }
        return builder.build().toString();
    }

    public String getScheme() {
        return mScheme;
    }

    public String getAction() {
        return mAction;
    }

    /**
     * Returns the internal map itself; edits through it do not change getLinkStr, which was fixed
     * at construction.
     */
    public Map<String, Object> getParams() {
        return mParams;
    }

    public String getLinkStr() {
        return mLinkStr;
    }

    public static class Builder {
        private String scheme;
        private String action;

        private Map<String, Object> params = new HashMap<>();

        public Builder scheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder params(String key, Object value) {
            params.put(key, value);
            return this;
        }

        /**
         * Replaces any parameters set so far rather than adding to them.
         */
        public Builder params(Map<String, Object> params) {

            this.params.clear();
            this.params.putAll(params);
            return this;
        }

        public DeepLink build() {
            return new DeepLink(scheme, action, params);
        }
    }

    public static DeepLink parse(String linkStr) {

        if (linkStr == null) {
            return null;
        }
        Uri uri = Uri.parse(linkStr);
        String scheme = uri.getScheme();
        String authority = uri.getAuthority();
        String path = uri.getPath();
        String action = (authority == null ? "" : authority) + (path == null ? "" : path);
        if (TextUtils.isEmpty(scheme)) {

            Log.d(Tag, "#parse: scheme is invalid.");
            return null;
        }
        if (TextUtils.isEmpty(action)) {

            Log.d(Tag, "#parse: action is invalid.");
            return null;
        }

        DeepLink.Builder builder = new DeepLink.Builder()
                .scheme(scheme)
                .action(action);

        Set<String> keys = uri.getQueryParameterNames();
        if (keys != null && !keys.isEmpty()) {

            for (String key : keys) {

                if (TextUtils.isEmpty(key)) {

                    continue;
                }
                builder.params(key, uri.getQueryParameter(key));
            }
        }
        return builder.build();
    }

    @Override
    public String toString() {
        return "DeepLink{" +
                "mAction='" + mAction + '\'' +
                ", mParams=" + mParams +
                ", mLinkStr='" + mLinkStr + '\'' +
                '}';
    }

}
