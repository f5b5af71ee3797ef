// Stand-in for Pangle's PAGConfig (not served: ad network): the consent and debug settings of its start.
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {
    public static class Builder {
        private int paConsent = -1;
        private int gdprConsent = -1;
        private boolean debugLog;

        public Builder setPAConsent(int consent) {
            paConsent = consent;
            return this;
        }

        public Builder setGDPRConsent(int consent) {
            gdprConsent = consent;
            return this;
        }

        public Builder debugLog(boolean debug) {
            debugLog = debug;
            return this;
        }
    }
}
