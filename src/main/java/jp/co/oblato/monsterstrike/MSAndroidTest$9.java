package jp.co.oblato.monsterstrike;

import android.app.AlertDialog;

/**
 * Asks for confirmation before opening the messaging app. The context must be an Activity for the
 * dialog to show.
 */
class MSAndroidTest$9 implements Runnable
{
    @Override
    public final void run()
    {
         AlertDialog.Builder builder = new AlertDialog.Builder(MSAndroidTest.context);
         builder.setTitle("android debug");
         builder.setMessage("smsアプリをcallします");
         builder.setPositiveButton("OK", new MSAndroidTest$9$1());
         builder.show();
    }
}
