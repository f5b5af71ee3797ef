// Stand-in for the maio SDK's IDevice (not served: ad network), in Kotlin because Device overrides its
// properties: the device values an ad request carries.
package jp.obvanex.sdk.android.v2.device

interface IDevice {
    val carrier: Array<ICarrier>
    val ifa: String
    val audio: Array<IAudio>
    val network: NetworkConnectionType
    val deviceName: String
    val deviceBrand: String
    val osVersion: String
    val language: String
    val displayWidth: Int
    val displayHeight: Int
    val displayResolution: Float
    val osType: OsType
}
