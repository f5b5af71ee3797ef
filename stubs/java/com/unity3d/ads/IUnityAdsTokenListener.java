// Stand-in for Unity Ads' IUnityAdsTokenListener (not served: ad network): the answer to a token request.
package com.unity3d.ads;

public interface IUnityAdsTokenListener {
    void onUnityAdsTokenReady(String token);
}
