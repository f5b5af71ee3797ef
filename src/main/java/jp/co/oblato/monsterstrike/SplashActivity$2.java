package jp.co.oblato.monsterstrike;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * Does nothing on the click itself. It posts SplashActivity$2$1 after 1000 ms on the current
 * thread's looper.
 */
class SplashActivity$2 implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        new Handler().postDelayed(new SplashActivity$2$1(this), 1000);
    }
}
