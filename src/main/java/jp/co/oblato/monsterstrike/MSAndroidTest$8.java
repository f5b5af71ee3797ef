package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a mail composer. ACTION_SENDTO with a mailto URI matches only apps that handle mailto.
 */
class MSAndroidTest$8 implements Runnable
{
    @Override
    public final void run()
    {
        String mail = "xxx@example.com";

        Uri uri = Uri.parse("mailto:" + mail);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

        // When no app can handle the intent, the exception is swallowed and nothing happens.
        // Request code 0 differs from the 1 used by MSAndroidTest$9$1.
        try
        {
            ((Activity)MSAndroidTest.context).startActivityForResult(intent, 0);
        }
        catch (ActivityNotFoundException e)
        {
        }
    }
}
