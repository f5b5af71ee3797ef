// Stand-in for the maio SDK's NetworkConnectionType (not served: ad network): the kind of network the
// device is on.
package jp.obvanex.sdk.android.v2.device;

public enum NetworkConnectionType {
    none,
    wifi,
    cellular,
    ethernet,
    other
}
