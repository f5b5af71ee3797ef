// Stand-in for the ad mediation SDK's InterData (not served): the MovieData of an interstitial event.
package jp.tjkapp.adfurikunsdk.moviereward;

public class InterData extends MovieData {
    public InterData(String cytazoAppId, String adnetworkKey) {
        super(cytazoAppId, adnetworkKey);
    }
}
