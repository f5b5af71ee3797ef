// Stand-in for AppLovin MAX's MaxAdapterError (not served: ad network): an adapter's load or show error.
package com.applovin.mediation.adapter;

/**
 * This stub defines only four error constants, while the AppLovin SDK's MaxAdapterError defines
 * more, such as NO_FILL.
 */
public class MaxAdapterError {
    public static final MaxAdapterError UNSPECIFIED = new MaxAdapterError(-1, "Unspecified Error");
    public static final MaxAdapterError BAD_REQUEST = new MaxAdapterError(1, "Bad Request");
    public static final MaxAdapterError AD_NOT_READY = new MaxAdapterError(2, "Ad Not Ready");
    public static final MaxAdapterError INTERNAL_ERROR = new MaxAdapterError(3, "Internal Error");

    private final int code;
    private final String message;

    public MaxAdapterError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
