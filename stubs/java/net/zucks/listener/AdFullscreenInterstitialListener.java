// Stand-in for Zucks' AdFullscreenInterstitialListener (not served: ad network): an interstitial's
// callbacks, each doing nothing unless overridden.
package net.zucks.listener;

public abstract class AdFullscreenInterstitialListener {
    public void onReceiveAd() {
    }

    public void onLoadFailure(Exception e) {
    }

    public void onShowAd() {
    }

    public void onShowFailure(Exception e) {
    }

    public void onTapAd() {
    }

    public void onCloseAd() {
    }

    public void onCancelDisplayRate() {
    }
}
