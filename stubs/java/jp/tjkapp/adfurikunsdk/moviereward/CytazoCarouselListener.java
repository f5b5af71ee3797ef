// Stand-in for the ad mediation SDK's CytazoCarouselListener (not served): what a carousel of ads reports.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface CytazoCarouselListener {
    void onCarouselLoadError(CytazoMovieError error);
}
