// Stand-in for the AppsFlyer SDK's event parameter names (not served).
package com.appsflyer;

public interface AFInAppEventParameterName {
    String REVENUE = "af_revenue";
    String CONTENT_TYPE = "af_content_type";
    String CONTENT_ID = "af_content_id";
    String CURRENCY = "af_currency";
    String LEVEL = "af_level";
    String SCORE = "af_score";
}
