package jp.co.oblato.monsterstrike;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows the overlay built by MSAndroidTest$1. It must run after it, because webView, debugView and
 * layout are read without null checks.
 */
class MSAndroidTest$2 implements Runnable
{
    @Override
    public final void run()
    {
        FrameLayout.LayoutParams layoutParams = null;

        MSAndroidTest.webView.setLayoutParams(layoutParams);
        MSAndroidTest.webView.loadUrl(null);
        MSAndroidTest.webView.setVisibility(View.VISIBLE);
        MSAndroidTest.debugView.setVisibility(View.VISIBLE);
        // Layout focus is requested first, so the WebView ends up holding focus.
        MSAndroidTest.layout.requestFocus();
        MSAndroidTest.webView.requestFocus();
    }
}
