// Stand-in for the maio SDK's PlayableView (not served: ad network): the web view of a playable ad, which
// takes the result of a script its page ran. No playable ad is ever shown here, so the result is only
// logged.
package jp.obvanex.sdk.android.v2.player;

import android.content.Context;
import android.webkit.WebView;

import jp.obvanex.sdk.android.v2.Logger;

public class PlayableView extends WebView {
    public PlayableView(Context context) {
        super(context);
    }

    public static void onJavascriptResult(String value) {
        Logger.Companion.debug("PlayableView javascript result: " + value, null);
    }
}
