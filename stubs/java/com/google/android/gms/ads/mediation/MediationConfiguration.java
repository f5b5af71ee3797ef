// Stand-in for Google Mobile Ads' MediationConfiguration (not served: ad network): one ad format setup an
// adapter's init is handed.
package com.google.android.gms.ads.mediation;

public class MediationConfiguration {
}
