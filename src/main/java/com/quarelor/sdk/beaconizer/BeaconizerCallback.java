/*
 * Receives a beaconizer's outcome: success, an error message string, or a platform advertise
 * failure code.
 */
package com.quarelor.sdk.beaconizer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface BeaconizerCallback {
    @Retention(RetentionPolicy.SOURCE)
    @interface BeaconizerAdvertiseCallbackStatus {}
    void onSuccess();
    void onError(String message);
    void onAdvertiseFailure(@BeaconizerAdvertiseCallbackStatus int status);
}
