/*
 * Keeps a product's JSON and its item type, and reads productId once when constructed.
 */
package jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details: the store's JSON record of it.
 */
public class SkuDetails {
    private final String itemType;
    private final String json;
    private final String sku;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        // A missing productId gives an empty sku; malformed JSON throws JSONException.
        this.sku = new JSONObject(jsonSkuDetails).optString("productId");
    }
}
