// Stand-in for the maio SDK's IInterstitialLoadCallback (not served: ad network): the outcome of an
// interstitial load.
package jp.obvanex.sdk.android.v2.interstitial;

public interface IInterstitialLoadCallback {
    void loaded(Interstitial interstitial);

    void failed(Interstitial interstitial, int errorCode);
}
