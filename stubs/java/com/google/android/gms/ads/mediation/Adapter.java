// Stand-in for Google Mobile Ads' mediation Adapter (not served: ad network): what a mediation adapter that
// the SDK loads by name implements (its versions, its init, its app-open ad load).
package com.google.android.gms.ads.mediation;

import android.content.Context;

import com.google.android.gms.ads.VersionInfo;

import java.util.List;

public abstract class Adapter {
    public abstract VersionInfo getSDKVersionInfo();

    public abstract VersionInfo getVersionInfo();

    public abstract void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback,
            List<MediationConfiguration> mediationConfigurations);

    public abstract void loadAppOpenAd(MediationAppOpenAdConfiguration mediationAppOpenAdConfiguration,
            MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback> callback);
}
