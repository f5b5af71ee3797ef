package jp.co.oblato.monsterstrike;

import android.view.View;

/**
 * Tears down whichever overlay is open, and the WebView branch wins when both are set. It does
 * nothing when webView and listView are both null.
 */
class MSAndroidTest$3 implements Runnable
{
    @Override
    public final void run()
    {
        if(MSAndroidTest.webView != null)
        {
            MSAndroidTest.webView.setVisibility(View.GONE);
            MSAndroidTest.debugView.setVisibility(View.GONE);
            MSAndroidTest.layout.removeView(MSAndroidTest.webView);
            MSAndroidTest.layout.removeView(MSAndroidTest.debugView);
            MSAndroidTest.layout.removeView(MSAndroidTest.contactsText);
            // Loading is stopped and the clients are detached, so no callbacks reach the view
            // after destroy. The view is removed from the layout before being destroyed.
            MSAndroidTest.webView.stopLoading();
            MSAndroidTest.webView.setWebChromeClient(null);
            MSAndroidTest.webView.setWebViewClient(null);
            MSAndroidTest.webView.destroy();
            MSAndroidTest.webView = null;

            // These fields are cleared so that the next MSAndroidTest$1 run rebuilds the layout
            // and looks the button up again.
            MSAndroidTest.debugView = null;
            MSAndroidTest.closeButton = null;
            MSAndroidTest.layout = null;
            MSAndroidTest.titleText = null;
        }
        else if(MSAndroidTest.listView != null)
        {
            // In this branch the list is hidden but not removed from the layout.
            MSAndroidTest.listView.setVisibility(View.GONE);
            MSAndroidTest.debugView.setVisibility(View.GONE);
            MSAndroidTest.layout.removeView(MSAndroidTest.debugView);
            MSAndroidTest.layout.removeView(MSAndroidTest.contactsText);
            MSAndroidTest.listView = null;
            MSAndroidTest.debugView = null;
            MSAndroidTest.closeButton = null;
            MSAndroidTest.layout = null;
            MSAndroidTest.adapter = null;
        }
    }
}
