/*
 * An owned purchase whose JSON is parsed only to pick out orderId; the JSON string and signature
 * are kept exactly as given.
 */
package jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned purchase: the store's JSON record, kept as given together with its signature.
 */
public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // Malformed JSON throws JSONException from the constructor; a missing orderId gives ""
        // from optString.
        this.orderId = new JSONObject(jsonPurchaseInfo).optString("orderId");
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
        return orderId;
    }
}
