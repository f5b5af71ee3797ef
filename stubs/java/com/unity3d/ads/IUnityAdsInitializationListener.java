// Stand-in for Unity Ads' IUnityAdsInitializationListener (not served: ad network): the answer to its start.
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
