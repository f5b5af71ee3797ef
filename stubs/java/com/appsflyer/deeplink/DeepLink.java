// Stand-in for the AppsFlyer SDK's DeepLink (not served): the parameters of a resolved link.
package com.appsflyer.deeplink;

import java.util.Map;

public class DeepLink {

    private final Map<String, String> values;

    public DeepLink(Map<String, String> values) {
        this.values = values;
    }

    public String getDeepLinkValue() {
        return values.get("deep_link_value");
    }

    public String getStringValue(String key) {
        return values.get(key);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
