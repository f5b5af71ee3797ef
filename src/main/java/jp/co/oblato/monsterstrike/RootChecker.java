/*
 * Reports whether the device looks rooted. It first checks whether any of five listed superuser
 * packages is installed, and only if none is, it tries to start an su process. Any exception in
 * either check counts as not found.
 */
package jp.co.oblato.monsterstrike;

import android.content.Context;
import android.content.pm.PackageManager;

public class RootChecker
{
    public static boolean isSuperuserPackageInstalled(Context context, String packageName)
    {
        boolean result = false;
        try
        {
            PackageManager packageManager = context.getPackageManager();
            // Throws NameNotFoundException for an absent package, which the catch turns into
            // false; from API level 30 package visibility rules can also hide installed packages
            // from this lookup.
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            LogUtil.d("debug", "checkSuperuser " + packageName + " true");
            result = true;
        }
        catch(Exception e)
        {
            LogUtil.d("debug", "checkSuperuser " + packageName + " false ");
        }
        return result;
    }

    public static boolean checkRootStatus(Context context)
    {
        boolean result = false;

        if(isSuperuserPackageInstalled(context, "com.noshufou.android.su") ||
                isSuperuserPackageInstalled(context, "eu.chainfire.supersu") ||
                isSuperuserPackageInstalled(context, "com.qine.su") ||
                isSuperuserPackageInstalled(context, "com.koushikdutta.superuser") ||
                isSuperuserPackageInstalled(context, "com.noshufou.android.su.elite"))
        {
            result = true;
        }

        if(!result)
        {
            try
            {
                // The process is destroyed at once, so the result depends only on whether exec
                // could start su, not on su's output or exit code.
                Runtime.getRuntime().exec("su").destroy();
                result = true;
                LogUtil.d("debug", "checkSu true");
            }
            catch(Exception e)
            {
                LogUtil.d("debug", "checkSu false");
            }
        }

        LogUtil.d("debug", result ? "Root化状態確認！" : "Rootk化していません！");

        return result;
    }
}
