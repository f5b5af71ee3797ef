// Stand-in for the maio SDK's ErrorCode (not served: ad network): the error codes its loads, shows and
// banners report.
package jp.obvanex.sdk.android.v2.errorcode;

public enum ErrorCode {
    unknown(0),
    noNetwork(1),
    networkTimeout(2),
    abortedDownload(3),
    invalidResponse(4),
    zoneNotFound(5),
    nullBannerSize(6),
    noFill(7);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
