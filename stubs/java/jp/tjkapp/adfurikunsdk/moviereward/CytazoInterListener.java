// Stand-in for the ad mediation SDK's CytazoInterListener (not served): the interstitial callbacks.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface CytazoInterListener {
    void onPrepareSuccess(boolean isPrepared);

    void onPrepareFailure(CytazoMovieError error);

    void onStartPlaying(MovieData movieData);

    void onFinishedPlaying(MovieData movieData);

    void onFailedPlaying(MovieData movieData, CytazoMovieError error);

    void onAdClose(MovieData movieData);
}
