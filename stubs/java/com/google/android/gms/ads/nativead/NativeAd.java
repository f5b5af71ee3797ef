// Stand-in for Google Mobile Ads' NativeAd (not served: ad network): a loaded native ad and its media.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.MediaContent;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract MediaContent getMediaContent();
}
