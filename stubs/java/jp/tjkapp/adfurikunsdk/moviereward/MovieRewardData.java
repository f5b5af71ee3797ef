// Stand-in for the ad mediation SDK's MovieRewardData (not served): the MovieData of a reward video event.
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieRewardData extends MovieData {
    public MovieRewardData(String cytazoAppId, String adnetworkKey) {
        super(cytazoAppId, adnetworkKey);
    }
}
