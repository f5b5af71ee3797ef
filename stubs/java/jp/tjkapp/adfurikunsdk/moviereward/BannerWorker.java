// Stand-in for the ad mediation SDK's BannerWorker (not served): the base of an ad network worker for a
// banner or rectangle placement, which its mediator tells apart.
package jp.tjkapp.adfurikunsdk.moviereward;

public abstract class BannerWorker extends NativeAdWorker {
    /** Set by the placement's mediator: a rectangle placement, else a banner one. */
    private boolean rectangle;

    public boolean isRectangle() {
        return rectangle;
    }

    public void setRectangle(boolean rectangle) {
        this.rectangle = rectangle;
    }
}
