/*
 * Declares the callbacks a banner container receives during an ad's life, from load or failure
 * through impression, click, leaving the app, finish and reward.
 */
package jp.obvanex.sdk.android.v2.banner

import jp.obvanex.sdk.android.v2.banner.container.AdContainer

interface BannerAdListener {
    /**
     * Every callback returns Any, so implementers may return any value, including Unit.
     */
    fun onLoad(container: AdContainer): Any
    fun onFailed(container: AdContainer, reason: BannerAdError): Any
    fun onImpression(container: AdContainer): Any
    fun onClick(container: AdContainer): Any
    fun onLeftApplication(container: AdContainer): Any
    fun onFinish(container: AdContainer): Any
    fun onReward(container: AdContainer, reward: String): Any
}
