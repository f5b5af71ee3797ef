// Stand-in for AppLovin's AppLovinSdk (not served: ad network): its settings.
package com.applovin.sdk;

public class AppLovinSdk {
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    public AppLovinSdkSettings getSettings() {
        return settings;
    }
}
