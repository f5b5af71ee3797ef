package net.openid.appauth;

import java.util.HashMap;

/**
 * Process-wide maps keyed by the state parameter: a holds requests and b holds pending intents.
 * Because they live only in memory, entries do not survive the process.
 */
class PendingIntentStore {
    public static PendingIntentStore c;
    public HashMap a;
    public HashMap b;

    public static synchronized PendingIntentStore getInstance() {
        PendingIntentStore pendingIntentStore;
        synchronized (PendingIntentStore.class) {
            if (c == null) {
                c = new PendingIntentStore();
                c.a = new HashMap();
                c.b = new HashMap();
            }
            pendingIntentStore = c;
        }
        return pendingIntentStore;
    }

    public PendingIntentStore() {}
}
