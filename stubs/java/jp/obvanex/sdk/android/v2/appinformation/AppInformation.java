// Stand-in for the maio SDK's AppInformation (not served: ad network): the app's package name and
// version, beside the SDK version.
package jp.obvanex.sdk.android.v2.appinformation;

import android.content.pm.PackageInfo;

public class AppInformation {
    private final String sdkVersion;
    private final String bundleName;
    private final String version;

    public AppInformation(String sdkVersion, PackageInfo packageInfo) {
        this.sdkVersion = sdkVersion;
        this.bundleName = packageInfo.packageName;
        this.version = packageInfo.versionName != null ? packageInfo.versionName : "";
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getBundleName() {
        return bundleName;
    }

    public String getVersion() {
        return version;
    }
}
