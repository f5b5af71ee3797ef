// Stand-in for Google Mobile Ads' MediationAppOpenAdConfiguration (not served: ad network): what an
// app-open ad request hands its adapter (the context, the adapter's server parameters, the app's extras,
// whether it is a test request).
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationAppOpenAdConfiguration {
    private final Context context;
    private final Bundle serverParameters;
    private final Bundle mediationExtras;
    private final boolean testRequest;

    public MediationAppOpenAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras, boolean testRequest) {
        this.context = context;
        this.serverParameters = serverParameters;
        this.mediationExtras = mediationExtras;
        this.testRequest = testRequest;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }

    public Bundle getMediationExtras() {
        return mediationExtras;
    }

    public boolean isTestRequest() {
        return testRequest;
    }
}
