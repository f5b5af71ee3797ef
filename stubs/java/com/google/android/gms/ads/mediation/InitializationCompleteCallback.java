// Stand-in for Google Mobile Ads' InitializationCompleteCallback (not served: ad network): an adapter's
// report that its init is done.
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();
}
