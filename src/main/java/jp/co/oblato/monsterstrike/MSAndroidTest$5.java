package jp.co.oblato.monsterstrike;

import android.view.View;

/**
 * Shows the debug screen without the WebView. It expects debugView and layout from
 * MSAndroidTest$1.
 */
class MSAndroidTest$5 implements Runnable
{
    @Override
    public final void run()
    {
        MSAndroidTest.debugView.setVisibility(View.VISIBLE);
        MSAndroidTest.layout.requestFocus();
    }
}
