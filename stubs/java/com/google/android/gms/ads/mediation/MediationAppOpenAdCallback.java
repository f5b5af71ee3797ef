// Stand-in for Google Mobile Ads' MediationAppOpenAdCallback (not served: ad network): the show events of an
// adapter's app-open ad.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAppOpenAdCallback {
    void onAdOpened();

    void onAdClosed();

    void onAdFailedToShow(AdError adError);
}
