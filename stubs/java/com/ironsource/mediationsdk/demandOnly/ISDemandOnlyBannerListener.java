// Stand-in for ironSource's ISDemandOnlyBannerListener (not served: ad network): banner callbacks, each
// with the instance id.
package com.ironsource.mediationsdk.demandOnly;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface ISDemandOnlyBannerListener {
    void onBannerAdLoaded(String instanceId);

    void onBannerAdLoadFailed(String instanceId, IronSourceError error);

    void onBannerAdShown(String instanceId);

    void onBannerAdClicked(String instanceId);

    void onBannerAdLeftApplication(String instanceId);
}
