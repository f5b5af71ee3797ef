/*
 * Reports whether any package from a list that a subclass supplies is installed, other than this
 * game's own package. hasOtherInstalledApp fetches the installed-application list once and scans
 * it linearly for each name.
 */
package jp.co.oblato.monsterstrike;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

abstract public class RegionCallbackBase {

    abstract protected String[] getPackageNames();

    public boolean hasOtherInstalledApp(PackageManager pm){
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for( String packageName : getPackageNames()) {
            // Skips the game's own package name, so its presence in the list never counts as
            // another app.
            if("jp.co.oblato.monsterstrike".equals(packageName)) continue;
            if (checkInstalledPackage(packages, packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches on exact package name and returns false for an empty list.
     */
    private boolean checkInstalledPackage(List<ApplicationInfo> packages, String packageName) {
        boolean result = false;
        for (ApplicationInfo packageInfo : packages) {
            if(packageName.equals(packageInfo.packageName)) {
                //パッケージが存在する
                result = true;
                break;
            }
        }

        return result;
    }


}
