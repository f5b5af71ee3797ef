// Stand-in for Google Play Billing's UnfetchedProduct (a product the store could not find).
package com.android.billingclient.api;

public final class UnfetchedProduct {
    public static final class StatusCode {
        public static final int PRODUCT_NOT_FOUND = 2;
    }

    private final String productId;
    private final String productType;
    private final int statusCode;

    UnfetchedProduct(String productId, String productType, int statusCode) {
        this.productId = productId;
        this.productType = productType;
        this.statusCode = statusCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
