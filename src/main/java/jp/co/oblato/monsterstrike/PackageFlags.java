/*
 * Wraps the GET_META_DATA flag in the PackageInfoFlags object that the newer PackageManager
 * package-info lookups take.
 */
package jp.co.oblato.monsterstrike;

import android.content.pm.PackageManager;

public abstract class PackageFlags {
    public static PackageManager.PackageInfoFlags getPackageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA);
    }
}
