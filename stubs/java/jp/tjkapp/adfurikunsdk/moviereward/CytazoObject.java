// Stand-in for the ad mediation SDK's CytazoObject (not served): an interstitial placement object, as far
// as the listener told of its load.
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoObject {
    public CytazoInterListener listener;
}
