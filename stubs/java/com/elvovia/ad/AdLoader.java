// Stand-in for the Five ad SDK's AdLoader (not served: ad network): the handlers of finished banner,
// interstitial and reward ad loads. No ad is ever loaded here, so each handler reports to its
// callback that there is no ad.
package com.elvovia.ad;

import com.elvovia.ad.internal.context.h;

public class AdLoader {
    public interface LoadBannerAdCallback {
        void onError(EvriVikErrorCode code);
    }

    public interface LoadInterstitialAdCallback {
        void onError(EvriVikErrorCode code);
    }

    public interface LoadRewardAdCallback {
        void onError(EvriVikErrorCode code);
    }

    public void a(LoadBannerAdCallback callback, int slot, h context) {
        callback.onError(EvriVikErrorCode.NO_AD);
    }

    public void b(LoadBannerAdCallback callback, int slot, h context) {
        callback.onError(EvriVikErrorCode.NO_AD);
    }

    public void a(LoadInterstitialAdCallback callback, h context) {
        callback.onError(EvriVikErrorCode.NO_AD);
    }

    public void b(LoadInterstitialAdCallback callback, h context) {
        callback.onError(EvriVikErrorCode.NO_AD);
    }

    public void a(LoadRewardAdCallback callback, h context) {
        callback.onError(EvriVikErrorCode.NO_AD);
    }

    public void b(LoadRewardAdCallback callback, h context) {
        callback.onError(EvriVikErrorCode.NO_AD);
    }
}
