// Stand-in for OpenIAB's Purchase: a purchase record read from its JSON, with its signature and the
// name of the store it was made in.
package org.onepf.oms.appstore.googleUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String appstoreName;
    private final JSONObject json;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature, String appstoreName) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.appstoreName = appstoreName;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getItemType() {
        return itemType;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getAppstoreName() {
        return appstoreName;
    }

    @Override
    public String toString() {
        return "Purchase(" + appstoreName + "): " + originalJson;
    }
}
