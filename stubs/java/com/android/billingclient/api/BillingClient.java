// Stand-in for Google Play Billing's BillingClient: a store that takes no payment. It connects at once,
// answers product details from the stand-in's product list (stubs/store/products.properties), owns no
// purchase, and ends every purchase flow unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The params are ignored here, while Play Billing records them.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * No checks here, while Play Billing's build throws when no listener was set or pending
         * purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public int getConnectionState() {
        return state;
    }

    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    /**
     * Always succeeds here on the next main-looper turn and never calls
     * onBillingServiceDisconnected, while Play Billing binds to the Play Store service, which can
     * fail.
     */
    public void startConnection(BillingClientStateListener listener) {
        state = ConnectionState.CONNECTING;
        handler.post(() -> {
            state = ConnectionState.CONNECTED;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    private BillingResult connectionResult() {
        return isReady() ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    /** The product list: id=type|title|description|formatted price|price in micros|currency. */
    static Properties products() {
        Properties products = new Properties();
        try (FileReader reader = new FileReader(System.getProperty("store.products", "stubs/store/products.properties"))) {
            products.load(reader);
        } catch (IOException e) {
            // No list: the store knows no product.
        }
        return products;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        BillingResult result = connectionResult();
        List<ProductDetails> found = new ArrayList<>();
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            Properties products = products();
            for (QueryProductDetailsParams.Product product : params.products) {
                String line = products.getProperty(product.productId);
                if (line != null && line.startsWith(product.productType + "|")) {
                    found.add(new ProductDetails(product.productId, line.split("\\|")));
                } else {
                    unfetched.add(new UnfetchedProduct(product.productId, product.productType, UnfetchedProduct.StatusCode.PRODUCT_NOT_FOUND));
                }
            }
        }
        handler.post(() -> listener.onProductDetailsResponse(result, new QueryProductDetailsResult(found, unfetched)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        BillingResult result = connectionResult();
        // Always an empty list here, whatever the params ask for, while Play Billing lists the
        // user's owned purchases.
        handler.post(() -> listener.onQueryPurchasesResponse(result, new ArrayList<Purchase>()));
    }

    /**
     * Play Billing opens its purchase screen, while here no screen opens and the listener gets
     * ERROR with no purchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = connectionResult();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.ERROR, "the store takes no payment"), null));
        }
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result = isReady() ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned") : connectionResult();
        handler.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = isReady() ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned") : connectionResult();
        handler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }
}
