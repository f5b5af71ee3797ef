/*
 * Routes a JavaScript result string from a WebView to one of two static handlers, chosen by the
 * kind fixed when the callback is built.
 */
package jp.obvanex.sdk.android.v2.player;

import android.webkit.ValueCallback;

public final class PlayerCallback implements ValueCallback<String> {

    public final int kind;

    public PlayerCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onReceiveValue(String value) {
        // Kind 0 goes to PlayableView; every other value, including negatives, goes to
        // PlayerEventController.
        switch (kind) {
            case 0: {
                PlayableView.onJavascriptResult(value);
                break;
            }
            default: {
                PlayerEventController.onJavascriptResult(value);
                break;
            }
        }
    }
}
