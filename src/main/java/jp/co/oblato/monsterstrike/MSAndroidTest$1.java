package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Builds the debug overlay: one frame layout, the inflated debug screen and a hidden WebView. It
 * touches the view hierarchy, so post it to the UI thread.
 */
class MSAndroidTest$1 implements Runnable
{
    @Override
    public final void run()
    {
        WebSettings settings;

        MSAndroidTest.webView = new WebView((Activity) MSAndroidTest.context);

        Display display = ((WindowManager) ((Activity) MSAndroidTest.context)
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // The layout is created and attached once, then reused until MSAndroidTest$3 clears it.
        // Division runs before multiplication: a width of 1085 gives 1085/10*9 = 972, with 108 px
        // left padding.
        if (MSAndroidTest.layout == null)
        {
            MSAndroidTest.layout = new FrameLayout(MSAndroidTest.context);
            ((Activity) MSAndroidTest.context).addContentView(MSAndroidTest.layout, new ViewGroup.LayoutParams(
                    display.getWidth() / 10 * 9, display.getHeight() / 10 * 9));
            MSAndroidTest.layout.setPadding(display.getWidth() / 10, display.getHeight() / 10, 0, 0);
            MSAndroidTest.layout.setFocusable(true);
            MSAndroidTest.layout.setFocusableInTouchMode(true);
        }

        // Top padding is 1% of the height: 1920 gives 19.
        int height = (int) (display.getHeight() * 0.01);

        {
            // Inflating with a null parent ignores the XML root's layout params. The params passed
            // to addView below apply instead.
            MSAndroidTest.debugView = ((Activity) MSAndroidTest.context).getLayoutInflater().inflate(R.layout.debugscreen, null);
            MSAndroidTest.debugView.setPadding(0, height, 0, 0);
            MSAndroidTest.debugView.setBackgroundColor(Color.argb(255, 255, 255, 255));
            MSAndroidTest.debugView.setFocusableInTouchMode(true);
            MSAndroidTest.layout.addView(MSAndroidTest.debugView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));

            // The lookup runs after the debug screen is attached, so a button inside it can be
            // reached from the activity. The result is cached until teardown.
            if (MSAndroidTest.closeButton == null)
            {
                // The button is 8% of the height: 1920 gives 153.
                int height10 = (int) (display.getHeight() * 0.08);
                MSAndroidTest.closeButton = (Button) ((Activity) MSAndroidTest.context)
                        .findViewById(R.id.CloseButton);
                MSAndroidTest.closeButton.setHeight(height10);
            }

            // The listener is replaced on every run, even when the button was cached.
            MSAndroidTest.closeButton.setOnClickListener(new MSAndroidTest$1$1(this));
        }

        // Both views start hidden, and MSAndroidTest$2 shows them. The webView is added after
        // debugView, so the FrameLayout draws it on top.
        MSAndroidTest.webView.setVisibility(View.GONE);
        MSAndroidTest.webView.setFocusable(true);
        MSAndroidTest.webView.setFocusableInTouchMode(true);

        MSAndroidTest.debugView.setVisibility(View.GONE);

        MSAndroidTest.layout.addView(MSAndroidTest.webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));

        MSAndroidTest.webView.setWebChromeClient(new WebChromeClient());
        // A WebViewClient keeps page navigation inside this WebView instead of handing URLs to
        // another app.
        MSAndroidTest.webView.setWebViewClient(new WebViewClient());

        settings = MSAndroidTest.webView.getSettings();
        settings.setSupportZoom(false);
        settings.setPluginState(WebSettings.PluginState.ON);
    }
}
