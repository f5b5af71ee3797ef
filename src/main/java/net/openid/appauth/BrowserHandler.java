package net.openid.appauth;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import com.garnevo.skewer.account.internal.LoginActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import net.openid.appauth.internal.Logger;

/**
 * Binds to the chosen browser's Custom Tabs service. Latch d opens once the bind is refused,
 * connects or disconnects, and c then holds the client or null.
 */
class BrowserHandler {
    public final LoginActivity a;
    public final AtomicReference<CustomTabsClient> c;
    public final CountDownLatch d;
    public final CustomTabsServiceConnection b;

    public BrowserHandler(LoginActivity activity) {
        CustomTabsServiceConnection serviceConnection_;
        this.a = activity;
        String packageName = BrowserPackageHelper.getInstance().a(activity);
        this.c = new AtomicReference<>();
        this.d = new CountDownLatch(1);
        CustomTabsServiceConnection object = new CustomTabsServiceConnection() {
            @Override
            public final void onCustomTabsServiceConnected(ComponentName className, CustomTabsClient client) {
                Logger.debug("CustomTabsService is connected");
                // Warmup is only a hint, so a failed remote call is ignored and the client is
                // still published.
                client.warmup(0);
                // c is set before the countdown so a thread released by d reads the client.
                BrowserHandler.this.c.set(client);
                BrowserHandler.this.d.countDown();
            }

            @Override
            public final void onServiceDisconnected(ComponentName componentName) {
                Logger.debug("CustomTabsService is disconnected");
                BrowserHandler.this.c.set(null);
                BrowserHandler.this.d.countDown();
            }
        };
        if (!CustomTabsClient.bindCustomTabsService(activity, packageName, object)) {
            Logger.info("Unable to bind custom tabs service");
            // No callback will arrive for a refused bind, so the latch is opened here or waiters
            // would block forever. b stays null in this case.
            d.countDown();
            serviceConnection_ = null;
        } else {
            serviceConnection_ = object;
        }
        this.b = serviceConnection_;
    }
}
