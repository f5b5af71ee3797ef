// Stand-in for the Amazon In-App Purchasing SDK's Receipt; its text form is its JSON.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the SDK's Receipt, it has no getSku, so the SKU shows only in toString.
 */
public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final boolean canceled;

    public Receipt(String receiptId, String sku, boolean canceled) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.canceled = canceled;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("receiptId", receiptId).put("sku", sku).put("canceled", canceled).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
