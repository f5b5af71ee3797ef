// Stand-in for the Lobi SDK's LobiCoreAPI (not served): the Lobi service is not reachable, so every
// call ends in the callback with the network failure status.
package com.melvodor.lobi.sdk;

import org.json.JSONObject;

public class LobiCoreAPI {
    public static final int NETWORK_ERROR = 100;

    public interface APICallback {
        void onResult(int status, JSONObject json);
    }

    public static void updateUserName(String name, APICallback callback) {
        callback.onResult(NETWORK_ERROR, null);
    }
}
