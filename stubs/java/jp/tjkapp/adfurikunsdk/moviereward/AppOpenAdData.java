// Stand-in for the ad mediation SDK's AppOpenAdData (not served): the MovieData of an app-open ad event.
package jp.tjkapp.adfurikunsdk.moviereward;

public class AppOpenAdData extends MovieData {
    private final String adNetworkName;

    public AppOpenAdData(String cytazoAppId, String adnetworkKey, String adNetworkName) {
        super(cytazoAppId, adnetworkKey);
        this.adNetworkName = adNetworkName;
    }
}
