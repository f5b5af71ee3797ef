// Stand-in for Unity Ads' AdFormat (not served: ad network): the ad format a token is asked for.
package com.unity3d.ads;

public enum AdFormat {
    REWARDED
}
