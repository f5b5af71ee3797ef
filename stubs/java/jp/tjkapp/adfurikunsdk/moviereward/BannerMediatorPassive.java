// Stand-in for the ad mediation SDK's BannerMediatorPassive (not served): the mediator of a banner placement
// that loads one ad network at a time, through the SDK's banner pre-init and load-error steps.
package jp.tjkapp.adfurikunsdk.moviereward;

public class BannerMediatorPassive extends ViewMediatorPassive<CytazoBannerLoadListener> {
    BannerMediatorPassive(AdViewPlacement placement, BannerMediator mediator) {
        super(placement, mediator, new BannerMediatorRunnable(mediator, 0), new BannerMediatorRunnable(mediator, 1),
                AdViewPlacement.AD_TYPE_BANNER, 4, 9);
        mediator.passive = this;
    }
}
