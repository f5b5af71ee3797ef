// Stand-in for Unity Ads' TokenConfiguration (not served: ad network): a token request for an ad format.
package com.unity3d.ads;

public class TokenConfiguration {
    private final AdFormat adFormat;

    public TokenConfiguration(AdFormat adFormat) {
        this.adFormat = adFormat;
    }
}
