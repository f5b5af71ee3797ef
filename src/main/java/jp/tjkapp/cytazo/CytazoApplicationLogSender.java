/*
 * Static pass-through facade that forwards application launch and log calls unchanged to the SDK
 * classes of the same purpose. It keeps no state of its own.
 */
package jp.tjkapp.cytazo;

import java.util.List;

import jp.tjkapp.adfurikunsdk.moviereward.CytazoSdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

public class CytazoApplicationLogSender {
    /**
     * Any JSONException thrown by the SDK propagates straight to the caller.
     */
    public static void logApplicationLaunched(@NotNull List<String> unityGameIDs, @Nullable String advertisingID) throws JSONException {
        CytazoSdk.logApplicationLaunched(unityGameIDs, advertisingID);
    }

    public static void sendApplicationLog(String applicationID) {
        // The single-argument form sends with a null advertising ID.
        sendApplicationLog(applicationID, null);
    }

    public static void sendApplicationLog(String applicationID, String advertisingID) {
        jp.tjkapp.adfurikunsdk.moviereward.CytazoApplicationLogSender.sendApplicationLog(applicationID, advertisingID);
    }
}
