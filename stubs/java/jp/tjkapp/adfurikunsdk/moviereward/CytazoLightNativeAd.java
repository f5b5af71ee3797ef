// Stand-in for the ad mediation SDK's CytazoLightNativeAd (not served): a light native ad placement, as far as
// the listeners its worker reports to.
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoLightNativeAd extends CytazoLightAdBase {
    public CytazoNativeAdLoadListener loadListener;
    public CytazoNativeAdVideoListener playListener;
}
