// Stand-in for Google Play Billing's QueryProductDetailsResult (found and unfetched products).
package com.android.billingclient.api;

import java.util.List;

/**
 * Only PRODUCT_NOT_FOUND is defined as a status code in this stub, while the library's StatusCode
 * defines further codes.
 */
public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;
    private final List<UnfetchedProduct> unfetchedProductList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList, List<UnfetchedProduct> unfetchedProductList) {
        this.productDetailsList = productDetailsList;
        this.unfetchedProductList = unfetchedProductList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }

    public List<UnfetchedProduct> getUnfetchedProductList() {
        return unfetchedProductList;
    }
}
