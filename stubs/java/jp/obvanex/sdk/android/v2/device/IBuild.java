// Stand-in for the maio SDK's IBuild (not served: ad network): the device model, maker, OS version and
// user language.
package jp.obvanex.sdk.android.v2.device;

public interface IBuild {
    String getDeviceName();

    String getDeviceBrand();

    String getOsVersion();

    String getLanguage();
}
