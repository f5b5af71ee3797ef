// Stand-in for the ad mediation SDK's RectangleMediatorPassive (not served): the mediator of a rectangle placement
// that loads one ad network at a time.
package jp.tjkapp.adfurikunsdk.moviereward;

public class RectangleMediatorPassive extends ViewMediatorPassive<CytazoRectangleLoadListener> {
}
