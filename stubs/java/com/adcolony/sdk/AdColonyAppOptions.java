// Stand-in for AdColony's AdColonyAppOptions (not served: ad network): the test mode and privacy
// settings the app hands to configure.
package com.adcolony.sdk;

import java.util.HashMap;

public class AdColonyAppOptions {
    public static final String COPPA = "coppa";
    public static final String GDPR = "gdpr";

    private boolean testMode;
    private final HashMap<String, Boolean> frameworkRequired = new HashMap<>();
    private final HashMap<String, String> consentStrings = new HashMap<>();

    public AdColonyAppOptions setTestModeEnabled(boolean enabled) {
        testMode = enabled;
        return this;
    }

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        frameworkRequired.put(framework, required);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        consentStrings.put(framework, consent);
        return this;
    }
}
