// Stand-in for OpenIAB's Inventory, with the shortened member names the app calls: a holds the product
// details and b the owned purchases by product id, a(sku) tells whether one is owned.
package org.onepf.oms.appstore.googleUtils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    public final Map<String, SkuDetails> a = new HashMap<String, SkuDetails>();
    public final Map<String, Purchase> b = new HashMap<String, Purchase>();

    public boolean a(String sku) {
        return b.containsKey(sku);
    }
}
