// Stand-in for the ad mediation SDK's CytazoCarouselView (not served): the view of a carousel of native
// ads, as far as its listener, the items still waiting for an ad, and whether the all-failed error went out.
package jp.tjkapp.adfurikunsdk.moviereward;

import java.util.ArrayList;

public class CytazoCarouselView {
    public CytazoCarouselListener carouselListener;
    public final ArrayList<Integer> waitList = new ArrayList<>();
    public boolean loadErrorSent;
}
