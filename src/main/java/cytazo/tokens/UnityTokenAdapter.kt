/*
 * Bridges the Unity Ads token listener to a TokenFetchFunction, passing the token, possibly null,
 * unchanged for every kind.
 */
package cytazo.tokens

import com.unity3d.ads.IUnityAdsTokenListener

class UnityTokenAdapter(
    @JvmField val callback: TokenFetchFunction,
    @JvmField val kind: Int,
) : IUnityAdsTokenListener {
    override fun onUnityAdsTokenReady(token: String?) {
        when (kind) {
            0 -> callback.invoke(token)
            
            else -> callback.invoke(token)
        }
    }
}
