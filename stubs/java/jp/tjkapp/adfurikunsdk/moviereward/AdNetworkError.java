// Stand-in for the ad mediation SDK's AdNetworkError (not served): the error one ad network reports.
package jp.tjkapp.adfurikunsdk.moviereward;

public class AdNetworkError {
    private final String adNetworkKey;
    private final Integer errorCode;
    private final String errorMessage;

    public AdNetworkError(String adNetworkKey) {
        this(adNetworkKey, null, null);
    }

    public AdNetworkError(String adNetworkKey, Integer errorCode) {
        this(adNetworkKey, errorCode, null);
    }

    public AdNetworkError(String adNetworkKey, Integer errorCode, String errorMessage) {
        this.adNetworkKey = adNetworkKey;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
