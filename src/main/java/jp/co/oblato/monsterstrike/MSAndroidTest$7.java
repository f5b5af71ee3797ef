package jp.co.oblato.monsterstrike;

import android.view.View;

/**
 * Shows the list overlay. It must run after MSAndroidTest$6 has set listView, and after
 * MSAndroidTest$1 has set debugView.
 */
class MSAndroidTest$7 implements Runnable
{
    @Override
    public final void run()
    {
        MSAndroidTest.debugView.setVisibility(View.VISIBLE);
        MSAndroidTest.listView.setVisibility(View.VISIBLE);
        MSAndroidTest.layout.requestFocus();
    }
}
