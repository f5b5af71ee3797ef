// Stand-in for Pangle's PAGConfig (not served: ad network): the app id, user data, consent and debug settings
// of its start.
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {
    private final String appId;

    private PAGConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;
        private boolean useTextureView;
        private int paConsent = -1;
        private int gdprConsent = -1;
        private boolean debugLog;
        private String userData;
        private String adxId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder useTextureView(boolean use) {
            useTextureView = use;
            return this;
        }

        public Builder setPAConsent(int consent) {
            paConsent = consent;
            return this;
        }

        public Builder setGDPRConsent(int consent) {
            gdprConsent = consent;
            return this;
        }

        public Builder setUserData(String data) {
            userData = data;
            return this;
        }

        public Builder setAdxId(String adxId) {
            this.adxId = adxId;
            return this;
        }

        public Builder debugLog(boolean debug) {
            debugLog = debug;
            return this;
        }

        /**
         * Only the app id reaches the built config in this stub, and every other builder setting
         * is dropped, while Pangle's PAGConfig carries them into the SDK's start.
         */
        public PAGConfig build() {
            return new PAGConfig(appId);
        }
    }
}
