// Stand-in for the ad mediation SDK's BannerMediatorPassive (not served): the mediator of a banner placement
// that loads one ad network at a time.
package jp.tjkapp.adfurikunsdk.moviereward;

public class BannerMediatorPassive extends ViewMediatorPassive<CytazoBannerLoadListener> {
}
