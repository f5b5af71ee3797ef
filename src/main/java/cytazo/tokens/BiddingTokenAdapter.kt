/*
 * Bridges the ad SDK's bidding-token callback to a TokenFetchFunction; every kind forwards the
 * token, possibly null, unchanged.
 */
package cytazo.tokens

import com.bytedance.sdk.openadsdk.api.init.BiddingTokenCallback

class BiddingTokenAdapter(
    @JvmField val callback: TokenFetchFunction,
    @JvmField val kind: Int,
) : BiddingTokenCallback {
    override fun onBiddingTokenCollected(token: String?) {
        when (kind) {
            0 -> callback.invoke(token)
            
            else -> callback.invoke(token)
        }
    }
}
