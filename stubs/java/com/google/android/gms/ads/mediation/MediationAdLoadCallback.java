// Stand-in for Google Mobile Ads' MediationAdLoadCallback (not served: ad network): an adapter's report of
// its load; a loaded ad gets back the callback its show events go to.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT mediationAd);

    void onFailure(AdError adError);
}
