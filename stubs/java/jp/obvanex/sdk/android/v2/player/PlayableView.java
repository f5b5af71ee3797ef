// Stand-in for the maio SDK's PlayableView (not served: ad network): takes the result of a script its
// playable ad page ran. No playable ad is ever shown here, so the result is only logged.
package jp.obvanex.sdk.android.v2.player;

import jp.obvanex.sdk.android.v2.Logger;

public class PlayableView {
    public static void onJavascriptResult(String value) {
        Logger.Companion.debug("PlayableView javascript result: " + value, null);
    }
}
