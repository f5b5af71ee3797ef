// Stand-in for the ad mediation SDK's CytazoMovieObject (not served): a reward video placement object, as
// far as the listener told of its load.
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoMovieObject {
    public CytazoMovieRewardListener listener;
}
