// Stand-in for the ad mediation SDK's CytazoMovieObject (not served): a reward video placement object: the
// listener told of its load, to which it hands its workers' play callbacks as reward video data.
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoMovieObject implements MovieListener {
    public CytazoMovieRewardListener listener;

    private static MovieRewardData reward(MovieData data) {
        return new MovieRewardData(data.getCytazoAppId(), data.getAdnetworkKey());
    }

    @Override
    public void onStartPlaying(MovieData movieData) {
        if (listener != null) {
            listener.onStartPlaying(reward(movieData));
        }
    }

    @Override
    public void onFinishedPlaying(MovieData movieData) {
        if (listener != null) {
            listener.onFinishedPlaying(reward(movieData));
        }
    }

    @Override
    public void onFailedPlaying(MovieData movieData, CytazoMovieError error) {
        if (listener != null) {
            listener.onFailedPlaying(reward(movieData), error);
        }
    }

    @Override
    public void onAdClose(MovieData movieData, boolean forcedFinish) {
        if (listener != null) {
            listener.onAdClose(reward(movieData), forcedFinish);
        }
    }
}
