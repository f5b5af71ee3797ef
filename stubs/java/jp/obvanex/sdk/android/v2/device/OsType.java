// Stand-in for the maio SDK's OsType (not served: ad network): the device's OS.
package jp.obvanex.sdk.android.v2.device;

public enum OsType {
    android
}
