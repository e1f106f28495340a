/*
 * Holds settings for a permission wrapper, built with the nested Builder, whose build method
 * checks that the chosen wrapper mode has the URLs it needs before constructing the config. The
 * private constructor copies every Builder field through the public setters, so the config starts
 * with the Builder's values but stays mutable afterwards. The mode decides what is required: ZIP
 * needs a config zip URL, SERVER needs both the rom and rule URLs, and DEFAULT accepts either.
 */
package com.cmcm.wrapper;

import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.cmcm.permission.sdk.semiautomatic.IPermissionView;
import com.cmcm.runtimepermission.sdk.IRuntimePermissionView;

@Keep
public class CMPermissionConfig {
    /**
     * Starts as DEFAULT but is always overwritten by the constructor with the Builder's mode.
     */
    private ConfigWrapperMode wrapperMode = ConfigWrapperMode.DEFAULT;

    /**
     * Selects which URL fields build() requires; the checks are in build().
     */
    public enum ConfigWrapperMode {
        DEFAULT, SERVER, ZIP;
    }

    private Class<? extends IRuntimePermissionView> runtimeViewCls;
    private String appName;
    private String pkgName;
    /**
     * Must be a drawable resource id; it stays 0 when the Builder never sets appIcon.
     */
    @DrawableRes
    private int appIcon;
    private Intent appHome;
    private String romUrl;
    private String ruleUrl;
    private Class<? extends IPermissionView> activityView;
    private Class<? extends IPermissionView> coverWindowView;
    private String configZipUrl;

    public Class<? extends IPermissionView> getActivityView() {
        return activityView;
    }

    public void setActivityView(Class<? extends IPermissionView> activityView) {
        this.activityView = activityView;
    }

    public Class<? extends IPermissionView> getCoverWindowView() {
        return coverWindowView;
    }

    public void setCoverWindowView(Class<? extends IPermissionView> coverWindowView) {
        this.coverWindowView = coverWindowView;
    }

    public String getRomUrl() {
        return romUrl;
    }

    public void setRomUrl(String romUrl) {
        this.romUrl = romUrl;
    }

    public String getRuleUrl() {
        return ruleUrl;
    }

    public void setRuleUrl(String ruleUrl) {
        this.ruleUrl = ruleUrl;
    }

    public Intent getAppHome() {
        return appHome;
    }

    public void setAppHome(Intent appHome) {
        this.appHome = appHome;
    }

    public Class<? extends IRuntimePermissionView> getRuntimeViewCls() {
        return runtimeViewCls;
    }

    public void setRuntimeViewCls(Class<? extends IRuntimePermissionView> runtimeViewCls) {
        this.runtimeViewCls = runtimeViewCls;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(int appIcon) {
        this.appIcon = appIcon;
    }

    @Keep
    public static final class Builder {
        private Class<? extends IRuntimePermissionView> runtimeViewCls;
        private String appName;
        private String pkgName;
        private int appIcon;
        private Intent appHome;
        private String romUrl;
        private String ruleUrl;
        private Class<? extends IPermissionView> activityView;
        private Class<? extends IPermissionView> coverWindowView;
        private String configZipUrl;
        /**
         * Builder default, so a config built without setWrapperMode is validated as DEFAULT.
         */
        private ConfigWrapperMode wrapperMode = ConfigWrapperMode.DEFAULT;

        public Builder() {
        }

        public Builder runtimeViewCls(Class<? extends IRuntimePermissionView> runtimeViewCls) {
            this.runtimeViewCls = runtimeViewCls;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder pkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public Builder appIcon(int appIcon) {
            this.appIcon = appIcon;
            return this;
        }

        public Builder appHome(Intent appHome) {
            this.appHome = appHome;
            return this;
        }

        public Builder romUrl(String romUrl) {
            this.romUrl = romUrl;
            return this;
        }

        public Builder ruleUrl(String ruleUrl) {
            this.ruleUrl = ruleUrl;
            return this;
        }

        public Builder activityView(Class<? extends IPermissionView> activityView) {
            this.activityView = activityView;
            return this;
        }

        public Builder coverWindowView(Class<? extends IPermissionView> coverWindowView) {
            this.coverWindowView = coverWindowView;
            return this;
        }

        /**
         * Throws IllegalStateException when the mode's required URLs are missing; empty strings
         * count as missing because TextUtils.isEmpty is used.
         */
        public CMPermissionConfig build() {
            if (wrapperMode == ConfigWrapperMode.ZIP
                    && TextUtils.isEmpty(configZipUrl)) {
                throw new IllegalStateException("configZipUrl == null");
            }
            if (wrapperMode == ConfigWrapperMode.SERVER
                    && (TextUtils.isEmpty(romUrl) || TextUtils.isEmpty(ruleUrl))) {
                throw new IllegalStateException("romUrl = " + romUrl + ", ruleUrl = " + ruleUrl);
            }
            // In DEFAULT mode the build fails only when there is no zip URL and at least one of
            // romUrl and ruleUrl is missing, and that case throws with the rom and rule values in
            // the message. For example, a configZipUrl with no rom URL passes, while romUrl alone,
            // without ruleUrl or a zip URL, throws.
            if (wrapperMode == ConfigWrapperMode.DEFAULT
                    && TextUtils.isEmpty(configZipUrl)
                    && (TextUtils.isEmpty(romUrl) || TextUtils.isEmpty(ruleUrl))) {
                if (TextUtils.isEmpty(romUrl) || TextUtils.isEmpty(ruleUrl)) {
                    throw new IllegalStateException("romUrl = " + romUrl + ", ruleUrl = " + ruleUrl);
                }
                if (TextUtils.isEmpty(configZipUrl)) {
                    throw new IllegalStateException("configZipUrl == null");
                }
            }

            return new CMPermissionConfig(this);
        }

        public Builder setConfigZipUrl(String configZipUrl) {
            this.configZipUrl = configZipUrl;
            return this;
        }

        /**
         * Passing null skips all three mode checks, since null matches no constant, so build
         * succeeds and the config gets a null mode.
         */
        public Builder setWrapperMode(ConfigWrapperMode wrapperMode) {
            this.wrapperMode = wrapperMode;
            return this;
        }
    }

    /**
     * Reached only through build(), after validation.
     */
    private CMPermissionConfig(Builder builder) {
        setRuntimeViewCls(builder.runtimeViewCls);
        setAppName(builder.appName);
        setPkgName(builder.pkgName);
        setAppIcon(builder.appIcon);
        setAppHome(builder.appHome);
        setRomUrl(builder.romUrl);
        setRuleUrl(builder.ruleUrl);
        setActivityView(builder.activityView);
        setCoverWindowView(builder.coverWindowView);
        setConfigZipUrl(builder.configZipUrl);
        setWrapperMode(builder.wrapperMode);
    }

    public String getConfigZipUrl() {
        return configZipUrl;
    }

    public void setConfigZipUrl(String configZipUrl) {
        this.configZipUrl = configZipUrl;
    }

    public ConfigWrapperMode getWrapperMode() {
        return wrapperMode;
    }

    public void setWrapperMode(ConfigWrapperMode wrapperMode) {
        this.wrapperMode = wrapperMode;
    }
}
