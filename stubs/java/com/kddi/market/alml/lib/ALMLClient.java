// Stand-in for the KDDI au Market ALML client library (the app's link to the au Market app), with the
// member names the app calls: A binds, B asks for the owned items, F buys, E consumes, I unbinds.
// The market takes no payment: nothing is owned, a purchase of a product from the stand-in's product
// list (stubs/store/products.properties) is canceled, any other item is unknown (-24).
package com.kddi.market.alml.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ALMLClient {
    public static final int RESULT_OK = 0;
    public static final int RESULT_APPLICATION_ERROR = -99;
    public static final int RESULT_CANCELED = -20;
    public static final int RESULT_NO_ITEM = -24;

    public interface IItemReceiptCallback {
        void d(int position, String itemId, String invitationId, Map<String, Object> extras);

        void e(int errorCode, String originalJson, String signature, Map<String, Object> optionalParams);

        void h(int errorCode, String originalJson, String signature, Map<String, Object> optionalParams);

        void i(int errorCode, Map<String, Object> optionalParams);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean bound;

    /** Binds to the market; without a context there is nothing to bind from. */
    public int A(Context context) {
        if (context == null) {
            return RESULT_APPLICATION_ERROR;
        }
        bound = true;
        return RESULT_OK;
    }

    public void I() {
        bound = false;
    }

    /** Asks for the owned items; the answer comes on another thread, as the market's does. */
    public void B(String packageName, IItemReceiptCallback callback, String itemId, String param, String invitationId, int range) {
        int result = bound ? RESULT_NO_ITEM : RESULT_APPLICATION_ERROR;
        new Thread(() -> callback.e(result, "", "", new HashMap<String, Object>())).start();
    }

    public void F(String packageName, IItemReceiptCallback callback, String itemId, String param, String invitationId) {
        int result = !bound ? RESULT_APPLICATION_ERROR : listed(itemId) ? RESULT_CANCELED : RESULT_NO_ITEM;
        handler.post(() -> callback.h(result, "", "", new HashMap<String, Object>()));
    }

    public void E(String packageName, IItemReceiptCallback callback, String itemId, String param, String invitationId) {
        int result = bound ? RESULT_NO_ITEM : RESULT_APPLICATION_ERROR;
        handler.post(() -> callback.i(result, new HashMap<String, Object>()));
    }

    private static boolean listed(String itemId) {
        Properties products = new Properties();
        try (FileReader reader = new FileReader(System.getProperty("store.products", "stubs/store/products.properties"))) {
            products.load(reader);
        } catch (IOException e) {
            // No list: the market knows no item.
        }
        return products.containsKey(itemId);
    }
}
