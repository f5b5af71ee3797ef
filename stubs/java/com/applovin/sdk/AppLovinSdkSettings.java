// Stand-in for AppLovin's AppLovinSdkSettings (not served: ad network): its debug switches.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean creativeDebuggerEnabled;
    private boolean verboseLogging;

    public void setCreativeDebuggerEnabled(boolean enabled) {
        creativeDebuggerEnabled = enabled;
    }

    public void setVerboseLogging(boolean enabled) {
        verboseLogging = enabled;
    }
}
