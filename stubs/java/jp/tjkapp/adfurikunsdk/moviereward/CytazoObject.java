// Stand-in for the ad mediation SDK's CytazoObject (not served): an interstitial placement object: the
// listener told of its load, to which it hands its workers' play callbacks.
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoObject implements CytazoInterListener {
    public CytazoInterListener listener;

    @Override
    public void onPrepareSuccess(boolean isPrepared) {
        if (listener != null) {
            listener.onPrepareSuccess(isPrepared);
        }
    }

    @Override
    public void onPrepareFailure(CytazoMovieError error) {
        if (listener != null) {
            listener.onPrepareFailure(error);
        }
    }

    @Override
    public void onStartPlaying(MovieData movieData) {
        if (listener != null) {
            listener.onStartPlaying(movieData);
        }
    }

    @Override
    public void onFinishedPlaying(MovieData movieData) {
        if (listener != null) {
            listener.onFinishedPlaying(movieData);
        }
    }

    @Override
    public void onFailedPlaying(MovieData movieData, CytazoMovieError error) {
        if (listener != null) {
            listener.onFailedPlaying(movieData, error);
        }
    }

    @Override
    public void onAdClose(MovieData movieData) {
        if (listener != null) {
            listener.onAdClose(movieData);
        }
    }
}
