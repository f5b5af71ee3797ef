// Stand-in for the ad mediation SDK's NativeAdMediatorPassive (not served): the mediator of a native ad placement
// that loads one ad network at a time.
package jp.tjkapp.adfurikunsdk.moviereward;

public class NativeAdMediatorPassive extends ViewMediatorPassive<CytazoNativeAdLoadListener> {
}
