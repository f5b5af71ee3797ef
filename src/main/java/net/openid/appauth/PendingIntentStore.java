package net.openid.appauth;

import java.util.HashMap;

/**
 * Process-wide maps keyed by the state parameter: requests and pendingIntents.
 * Because they live only in memory, entries do not survive the process.
 */
class PendingIntentStore {
    public static PendingIntentStore instance;
    public HashMap requests;
    public HashMap pendingIntents;

    public static synchronized PendingIntentStore getInstance() {
        PendingIntentStore pendingIntentStore;
        synchronized (PendingIntentStore.class) {
            if (instance == null) {
                instance = new PendingIntentStore();
                instance.requests = new HashMap();
                instance.pendingIntents = new HashMap();
            }
            pendingIntentStore = instance;
        }
        return pendingIntentStore;
    }

    public PendingIntentStore() {}
}
