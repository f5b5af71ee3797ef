package net.openid.appauth;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import com.garnevo.skewer.account.internal.LoginActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import net.openid.appauth.internal.Logger;

/**
 * Binds to the chosen browser's Custom Tabs service. Latch connected opens once the bind is
 * refused, connects or disconnects, and client then holds the client or null.
 */
class BrowserHandler {
    public final LoginActivity activity;
    public final AtomicReference<CustomTabsClient> client;
    public final CountDownLatch connected;
    public final CustomTabsServiceConnection serviceConnection;

    public BrowserHandler(LoginActivity activity) {
        CustomTabsServiceConnection boundConnection;
        this.activity = activity;
        String packageName = BrowserPackageHelper.getInstance().getBrowserPackage(activity);
        this.client = new AtomicReference<>();
        this.connected = new CountDownLatch(1);
        CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
            @Override
            public final void onCustomTabsServiceConnected(ComponentName className, CustomTabsClient client) {
                Logger.debug("CustomTabsService is connected");
                // Warmup is only a hint, so a failed remote call is ignored and the client is
                // still published.
                client.warmup(0);
                // client is set before the countdown so a thread released by connected reads it.
                BrowserHandler.this.client.set(client);
                BrowserHandler.this.connected.countDown();
            }

            @Override
            public final void onServiceDisconnected(ComponentName componentName) {
                Logger.debug("CustomTabsService is disconnected");
                BrowserHandler.this.client.set(null);
                BrowserHandler.this.connected.countDown();
            }
        };
        if (!CustomTabsClient.bindCustomTabsService(activity, packageName, connection)) {
            Logger.info("Unable to bind custom tabs service");
            // No callback will arrive for a refused bind, so the latch is opened here or waiters
            // would block forever. serviceConnection stays null in this case.
            connected.countDown();
            boundConnection = null;
        } else {
            boundConnection = connection;
        }
        this.serviceConnection = boundConnection;
    }
}
