/*
 * Pairs a numeric failure code with its message as an immutable value.
 */
package jp.obvanex.sdk.android.v2.banner

data class BannerAdError(val code: Int, val message: String)
