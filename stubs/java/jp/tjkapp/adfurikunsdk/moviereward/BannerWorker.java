// Stand-in for the ad mediation SDK's BannerWorker (not served): a native ad worker that serves a banner or
// a rectangle placement, told apart by the placement's video listener.
package jp.tjkapp.adfurikunsdk.moviereward;

public abstract class BannerWorker extends NativeAdWorker {
    public boolean isRectangle() {
        return rectangleVideoListener != null;
    }
}
