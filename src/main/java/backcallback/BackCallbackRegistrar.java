package backcallback;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.RequiresApi;

/**
 * Registers a back callback at the default priority (API 33 and later).
 */
@RequiresApi(api = 33)
public final class BackCallbackRegistrar {
    private BackCallbackRegistrar() { }

    public static void register(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
