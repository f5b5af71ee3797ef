// Stand-in for the ad mediation SDK's MovieListener (not served): the play callbacks a worker and the SDK
// hand to the placement that shows the ad.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface MovieListener {
    void onStartPlaying(MovieData movieData);

    void onFinishedPlaying(MovieData movieData);

    void onFailedPlaying(MovieData movieData, CytazoMovieError error);

    void onAdClose(MovieData movieData, boolean forcedFinish);
}
