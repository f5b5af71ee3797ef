// Stand-in for the ad mediation SDK's MovieData (not served): which app id and ad network an ad event is about.
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieData {
    private final String cytazoAppId;
    private final String adnetworkKey;

    public MovieData(String cytazoAppId, String adnetworkKey) {
        this.cytazoAppId = cytazoAppId;
        this.adnetworkKey = adnetworkKey;
    }

    public String getCytazoAppId() {
        return cytazoAppId;
    }

    public String getAdnetworkKey() {
        return adnetworkKey;
    }
}
