// Stand-in for the maio SDK's PackageMgrProvider (not served: ad network): the app's own package entry.
package jp.obvanex.sdk.android.v2.appinformation;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import jp.obvanex.sdk.android.v2.IContextWrapper;

public class PackageMgrProvider {
    private final IContextWrapper contextWrapper;

    public PackageMgrProvider(IContextWrapper contextWrapper) {
        this.contextWrapper = contextWrapper;
    }

    public PackageInfo getPackageMgr() {
        Context context = contextWrapper.getGetContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            PackageInfo info = new PackageInfo();
            info.packageName = context.getPackageName();
            return info;
        }
    }
}
