// Stand-in for the ad mediation SDK's CytazoRectangleVideoListener (not served): the rectangle play callbacks.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface CytazoRectangleVideoListener {
    void onRectangleViewPlayStart(String appId);

    void onRectangleViewClicked(String appId);

    void onRectangleViewPlayFinish(String appId, boolean finished);

    void onRectangleViewPlayFail(String appId, CytazoMovieError error);
}
