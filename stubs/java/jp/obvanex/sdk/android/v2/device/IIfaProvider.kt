// Stand-in for the maio SDK's IIfaProvider (not served: ad network), in Kotlin because IfaProvider
// overrides its property: the advertising id ("" until known).
package jp.obvanex.sdk.android.v2.device

interface IIfaProvider {
    val ifa: String
}
