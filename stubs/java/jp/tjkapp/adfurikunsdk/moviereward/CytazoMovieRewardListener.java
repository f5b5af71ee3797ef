// Stand-in for the ad mediation SDK's CytazoMovieRewardListener (not served): the reward video callbacks.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface CytazoMovieRewardListener {
    void onPrepareSuccess(boolean isChanged);

    void onPrepareFailure(CytazoMovieError error);

    void onStartPlaying(MovieRewardData movieRewardData);

    void onFinishedPlaying(MovieRewardData movieRewardData);

    void onFailedPlaying(MovieRewardData movieRewardData, CytazoMovieError error);

    void onAdClose(MovieRewardData movieRewardData, boolean forcedFinish);
}
