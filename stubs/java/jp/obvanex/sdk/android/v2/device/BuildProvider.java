// Stand-in for the maio SDK's BuildProvider (not served: ad network): reads the device's build values and
// the user's language.
package jp.obvanex.sdk.android.v2.device;

import android.os.Build;

import java.util.Locale;

public class BuildProvider {
    public IBuild getBuild() {
        final String deviceName = Build.MODEL;
        final String deviceBrand = Build.MANUFACTURER;
        final String osVersion = Build.VERSION.RELEASE;
        final String language = Locale.getDefault().getLanguage();
        return new IBuild() {
            @Override
            public String getDeviceName() {
                return deviceName;
            }

            @Override
            public String getDeviceBrand() {
                return deviceBrand;
            }

            @Override
            public String getOsVersion() {
                return osVersion;
            }

            @Override
            public String getLanguage() {
                return language;
            }
        };
    }
}
