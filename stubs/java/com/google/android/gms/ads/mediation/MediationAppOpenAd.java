// Stand-in for Google Mobile Ads' MediationAppOpenAd (not served: ad network): an adapter's loaded app-open
// ad.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationAppOpenAd {
    void showAd(Context context);
}
