// Stand-in for AMoAd's AdResult (not served: ad network): the outcome of a load.
package com.amoad;

public enum AdResult {
    Success,
    Failure,
    Empty
}
