// Stand-in for the ad mediation SDK's CytazoRectangleLoadListener (not served): the rectangle load callbacks.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface CytazoRectangleLoadListener {
    void onRectangleLoadFinish(CytazoRectangleAdInfo info, String appId);

    void onRectangleLoadError(CytazoMovieError error, String appId);
}
