// Stand-in for the maio SDK's IInterstitialShowCallback (not served: ad network): the events of an
// interstitial show.
package jp.obvanex.sdk.android.v2.interstitial;

public interface IInterstitialShowCallback {
    void opened(Interstitial interstitial);

    void closed(Interstitial interstitial);

    void clicked(Interstitial interstitial);

    void failed(Interstitial interstitial, int errorCode);
}
