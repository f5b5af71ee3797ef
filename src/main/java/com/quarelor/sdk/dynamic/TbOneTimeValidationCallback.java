/*
 * Reports a one-time validation result: success, or failure with a status code.
 */
package com.quarelor.sdk.dynamic;

public interface TbOneTimeValidationCallback {
    @interface OneTimeValidationStatus {
    }

    void onSuccess();

    void onFailure(@OneTimeValidationStatus int status);
}
