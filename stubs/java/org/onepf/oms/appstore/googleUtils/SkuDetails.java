// Stand-in for OpenIAB's SkuDetails, with the shortened member names the app calls: b() is the item
// type, c() the JSON record.
package org.onepf.oms.appstore.googleUtils;

public class SkuDetails {
    private final String itemType;
    private final String json;

    public SkuDetails(String itemType, String json) {
        this.itemType = itemType;
        this.json = json;
    }

    public String b() {
        return itemType;
    }

    public String c() {
        return json;
    }
}
