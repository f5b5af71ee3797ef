// Stand-in for the maio SDK's PlayerEventController (not served: ad network): takes the result of a
// script its ad player page ran. No ad is ever played here, so the result is only logged.
package jp.obvanex.sdk.android.v2.player;

import jp.obvanex.sdk.android.v2.Logger;

public class PlayerEventController {
    public static void onJavascriptResult(String value) {
        Logger.Companion.debug("PlayerEventController javascript result: " + value, null);
    }
}
