// Stand-in for the ad mediation SDK's RectangleMediatorPassive (not served): the mediator of a rectangle placement
// that loads one ad network at a time, through the SDK's rectangle pre-init and load-error steps.
package jp.tjkapp.adfurikunsdk.moviereward;

public class RectangleMediatorPassive extends ViewMediatorPassive<CytazoRectangleLoadListener> {
    RectangleMediatorPassive(AdViewPlacement placement, BannerMediator mediator) {
        super(placement, mediator, new BannerMediatorRunnable(mediator, 0), new BannerMediatorRunnable(mediator, 1),
                AdViewPlacement.AD_TYPE_RECTANGLE, 10, 23);
        mediator.passive = this;
    }
}
