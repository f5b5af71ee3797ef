package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * OK handler of the dialog in MSAndroidTest$9. It opens a messaging app with an address and a body
 * prefilled as extras.
 */
class MSAndroidTest$9$1 implements DialogInterface.OnClickListener
{
    public MSAndroidTest$9$1()
    {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        LogUtil.d("AlertDialog", "Positive which :" + which);

        Uri uri = Uri.parse("smsto://");
        Intent intent =new Intent(Intent.ACTION_VIEW, uri);
        // setType clears the data URI set by the constructor, so the intent is matched by type
        // alone.
        intent.setType("vnd.android-dir/mms-sms");
        intent.putExtra("address", "090xxxxxxxx");
        intent.putExtra("sms_body", "こんにちは");
        // If no app handles the intent, the exception is swallowed. Request code 1 sets this
        // result apart from the mail request.
        try
        {
            ((Activity) MSAndroidTest.context).startActivityForResult(intent, 1);
        }
        catch(ActivityNotFoundException e)
        {
        }
    }
}
