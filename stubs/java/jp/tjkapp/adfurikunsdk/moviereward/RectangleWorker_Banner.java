// Stand-in for the ad mediation SDK's RectangleWorker_Banner (not served): the rectangle worker that shows an ad network's JS
// tag in a view at its placement's size, as the banner one does; its tag view is built by its own init step.
package jp.tjkapp.adfurikunsdk.moviereward;

public class RectangleWorker_Banner extends BannerWorker_Banner {
    public RectangleWorker_Banner(String adNetworkKey) {
        super(adNetworkKey, 2);
    }
}
