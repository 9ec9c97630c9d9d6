// Stand-in for the Pangle (ByteDance) ad SDK 3.x, com.bytedance.sdk.openadsdk (vendor AAR, not on Maven).
// The SDK's start settings.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private String appName;
    private boolean debug;

    public String getAppName() {
        return appName;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
