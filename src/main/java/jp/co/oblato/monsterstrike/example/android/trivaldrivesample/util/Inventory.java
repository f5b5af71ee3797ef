package jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The product details and owned purchases of one inventory query, by product id.
 */
public class Inventory {
    public final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    public final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public boolean hasDetails(String sku) {
        return skuMap.containsKey(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }
}
