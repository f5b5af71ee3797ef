// Stand-in for the ad mediation SDK's CytazoCarousel (not served): a carousel of native ads, as far as
// the tag its log lines carry.
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoCarousel {
    public static final String CAR_TAG = "Carousel";
}
