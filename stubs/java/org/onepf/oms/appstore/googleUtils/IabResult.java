// Stand-in for OpenIAB's IabResult (a response code and a message).
package org.onepf.oms.appstore.googleUtils;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // This stub shows the bare response number, where OpenIAB's IabResult puts the response's
        // description in its message.
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
