// Stand-in for the ad mediation SDK's NativeAdMediatorPassive (not served): the mediator of a native ad placement
// that loads one ad network at a time, through the SDK's native ad pre-init and load-error steps.
package jp.tjkapp.adfurikunsdk.moviereward;

public class NativeAdMediatorPassive extends ViewMediatorPassive<CytazoNativeAdLoadListener> {
    NativeAdMediatorPassive(AdViewPlacement placement, NativeAdMediator mediator) {
        super(placement, mediator, new NativeAdMediatorRunner(mediator, 1), new NativeAdMediatorRunner(mediator, 0),
                AdViewPlacement.AD_TYPE_NATIVE, 8, 18);
        mediator.passive = this;
    }
}
