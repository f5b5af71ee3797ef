// Stand-in for Google Mobile Ads' AdManagerAdView (not served: ad network): the class whose presence tells
// the app-open placement that the Google Mobile Ads SDK is in the app; no member of it is called.
package com.google.android.gms.ads.admanager;

public final class AdManagerAdView {
}
