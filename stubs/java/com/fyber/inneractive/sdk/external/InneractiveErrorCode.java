// Stand-in for Fyber's InneractiveErrorCode (not served: ad network): why a request failed.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    NO_FILL
}
