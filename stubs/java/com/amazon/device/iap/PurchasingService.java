// Stand-in for the Amazon In-App Purchasing SDK's PurchasingService: a store that takes no payment.
// A purchase of a product from the stand-in's product list (stubs/store/products.properties) fails,
// any other product is an invalid SKU, and the user owns no receipt.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.UUID;

public final class PurchasingService {
    public static final boolean IS_SANDBOX_MODE = true;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final UserData userData = new UserData(UUID.randomUUID().toString());
    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    private static PurchasingListener listener() {
        if (listener == null) {
            throw new IllegalStateException("no PurchasingListener registered");
        }
        return listener;
    }

    public static void getPurchaseUpdates(boolean reset) {
        PurchasingListener target = listener();
        handler.post(() -> target.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, userData, new ArrayList<Receipt>(), false)));
    }

    /**
     * Returns nothing here, while the SDK's purchase returns a RequestId; the response posted back
     * also has no receipt.
     */
    public static void purchase(String sku) {
        if (sku == null || sku.isEmpty()) {
            throw new IllegalArgumentException("sku must not be empty");
        }
        PurchasingListener target = listener();
        Properties products = new Properties();
        try (FileReader reader = new FileReader(System.getProperty("store.products", "stubs/store/products.properties"))) {
            products.load(reader);
        } catch (IOException e) {
            // No list: the store knows no product.
        }
        PurchaseResponse.RequestStatus status = products.containsKey(sku)
                ? PurchaseResponse.RequestStatus.FAILED : PurchaseResponse.RequestStatus.INVALID_SKU;
        handler.post(() -> target.onPurchaseResponse(new PurchaseResponse(status, userData, null)));
    }

    /**
     * Only checks its arguments and the listener here, while the SDK reports the fulfillment to
     * the store.
     */
    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
        if (receiptId == null || fulfillmentResult == null) {
            throw new IllegalArgumentException("receiptId and fulfillmentResult must not be null");
        }
        listener();
    }
}
