// Stand-in for OpenIAB's OpenIabHelper: one store that takes no payment. Setup succeeds when a store
// key is given; the inventory holds the details of the products asked for that are in the stand-in's
// product list (stubs/store/products.properties) and no purchase; a purchase of a listed product ends
// with an error, of any other with "item unavailable"; nothing can be consumed.
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.onepf.oms.appstore.googleUtils.IabException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class OpenIabHelper {
    public static class Options {
        public Map<String, String> storeKeys;
        /** Verify mode of the purchases (kept as the app sets it). */
        public int e;
    }

    private final Options options;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean debugLog;

    public OpenIabHelper(Context context, Options options) {
        this.options = options;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(IabHelper.OnIabSetupFinishedListener listener) {
        // Setup depends only on whether a store key was given, and the context and the verify mode
        // are never used; OpenIAB's setup looks for a store installed on the device.
        boolean available = options.storeKeys != null && !options.storeKeys.isEmpty();
        handler.post(() -> {
            setupDone = available;
            listener.onIabSetupFinished(available
                    ? new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Setup successful.")
                    : new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No store available."));
        });
    }

    public void dispose() {
        setupDone = false;
    }

    private static Properties products() {
        Properties products = new Properties();
        try (FileReader reader = new FileReader(System.getProperty("store.products", "stubs/store/products.properties"))) {
            products.load(reader);
        } catch (IOException e) {
            // No list: the store knows no product.
        }
        return products;
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        if (!setupDone) {
            throw new IabException(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Setup not done."));
        }
        // No purchase ever enters this inventory, so a(sku) is always false; OpenIAB's inventory
        // holds the purchases the store reports as owned.
        Inventory inventory = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            Properties products = products();
            for (String sku : moreSkus) {
                String line = products.getProperty(sku);
                if (line == null) {
                    continue;
                }
                // type|title|description|formatted price|price in micros|currency code
                String[] f = line.split("\\|");
                try {
                    String json = new JSONObject().put("productId", sku).put("type", f[0]).put("title", f[1])
                            .put("description", f[2]).put("price", f[3]).put("price_amount_micros", Long.parseLong(f[4]))
                            .put("price_currency_code", f[5]).toString();
                    inventory.a.put(sku, new SkuDetails(f[0], json));
                } catch (JSONException e) {
                    throw new IabException(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ERROR, e.getMessage()));
                }
            }
        }
        if (debugLog) {
            Log.d("OpenIabHelper", "queryInventory: " + inventory.a.keySet());
        }
        return inventory;
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, IabHelper.QueryInventoryFinishedListener listener) {
        handler.post(() -> {
            try {
                listener.onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                        queryInventory(querySkuDetails, moreSkus));
            } catch (IabException e) {
                listener.onQueryInventoryFinished(e.getResult(), null);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
        // No store screen opens, and requestCode and extraData are ignored; OpenIAB starts the
        // store's purchase flow instead.
        IabResult result = !setupDone ? new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Setup not done.")
                : products().containsKey(sku) ? new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ERROR, "The store takes no payment.")
                : new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Unknown item: " + sku);
        handler.post(() -> listener.onIabPurchaseFinished(result, null));
    }

    public void consumeAsync(Purchase purchase, IabHelper.OnConsumeFinishedListener listener) {
        // Consuming always fails here; OpenIAB asks the store to consume the purchase.
        IabResult result = purchase == null ? new IabResult(IabHelper.IABHELPER_INVALID_CONSUMPTION, "No purchase to consume.")
                : new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned.");
        handler.post(() -> listener.onConsumeFinished(purchase, result));
    }
}
