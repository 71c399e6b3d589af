// Stand-in for Kuaishou TurboAgent's settings and their builder (not served by any registry): it
// keeps the app id and name for TurboAgent.init and ignores the OAID proxy and debug setting.
package com.kwai.monitor.log;

import android.content.Context;

public class TurboConfig {
    String appId;
    String appName;

    public static class TurboConfigBuilder {
        private final TurboConfig config = new TurboConfig();

        public static TurboConfigBuilder create(Context context) {
            return new TurboConfigBuilder();
        }

        public TurboConfigBuilder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public TurboConfigBuilder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public TurboConfigBuilder setOAIDProxy(OAIDProxy proxy) {
            return this;
        }

        public TurboConfigBuilder setEnableDebug(boolean enable) {
            return this;
        }

        public TurboConfig build() {
            return config;
        }
    }
}
