// Stand-in for the AppsFlyer SDK's event names (not served).
package com.appsflyer;

public interface AFInAppEventType {
    String PURCHASE = "af_purchase";
    String TUTORIAL_COMPLETION = "af_tutorial_completion";
    String LEVEL_ACHIEVED = "af_level_achieved";
}
