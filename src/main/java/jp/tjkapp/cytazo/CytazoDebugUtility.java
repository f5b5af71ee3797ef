/*
 * Static facade whose methods each forward their arguments unchanged to the same-named method of
 * the SDK debug utility. No state is kept here, so each call's effect depends entirely on the SDK.
 */
package jp.tjkapp.cytazo;

import java.util.HashMap;

import org.json.JSONException;

public class CytazoDebugUtility {
    public static void setAdNetworkInformation(String adnetworkKey, HashMap<String, Integer> resultMap) {
        jp.tjkapp.adfurikunsdk.moviereward.CytazoDebugUtility.setAdNetworkInformation(adnetworkKey, resultMap);
    }

    public static void clearAdNetworkInformation(String adnetworkKey) {
        jp.tjkapp.adfurikunsdk.moviereward.CytazoDebugUtility.clearAdNetworkInformation(adnetworkKey);
    }

    public static void forceSendEvent() {
        jp.tjkapp.adfurikunsdk.moviereward.CytazoDebugUtility.forceSendEvent();
    }

    public static void removeAllCaches() {
        jp.tjkapp.adfurikunsdk.moviereward.CytazoDebugUtility.removeAllCaches();
    }

    /**
     * Only this method declares JSONException, which passes through from the SDK call.
     */
    public static void resetFrequency() throws JSONException {
        jp.tjkapp.adfurikunsdk.moviereward.CytazoDebugUtility.resetFrequency();
    }
}
