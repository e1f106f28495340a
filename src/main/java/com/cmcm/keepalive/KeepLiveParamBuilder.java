package com.cmcm.keepalive;

import android.app.Service;
import android.content.Context;

/**
 * What {@link KeepLiveManagerImpl#keepLive} is to do: the strategy bits (keepLiveType), the wake
 * interval in minutes and the service to wake.
 */
public class KeepLiveParamBuilder {
    private final String appName;
    private final String processName;
    private final Context context;
    private final int interval;
    private final int keepLiveType;
    private final Class<? extends Service> wakeService;

    private KeepLiveParamBuilder(Builder builder) {
        appName = builder.appName;
        processName = builder.processName;
        context = builder.context;
        interval = builder.interval;
        keepLiveType = builder.keepLiveType;
        wakeService = builder.wakeService;
    }

    public String getAppName() {
        return appName;
    }

    public String getProcessName() {
        return processName;
    }

    public Context getContext() {
        return context;
    }

    public int getInterval() {
        return interval;
    }

    public int getKeepLiveType() {
        return keepLiveType;
    }

    public Class<? extends Service> getWakeService() {
        return wakeService;
    }

    public static class Builder {
        private String appName;
        private String processName;
        private Context context;
        private int interval;
        private int keepLiveType;
        private Class<? extends Service> wakeService;

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder processName(String processName) {
            this.processName = processName;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Minutes.
         */
        public Builder interval(int interval) {
            this.interval = interval;
            return this;
        }

        public Builder keepLiveType(int keepLiveType) {
            this.keepLiveType = keepLiveType;
            return this;
        }

        public Builder wakeService(Class<? extends Service> wakeService) {
            this.wakeService = wakeService;
            return this;
        }

        public KeepLiveParamBuilder build() {
            return new KeepLiveParamBuilder(this);
        }
    }
}
