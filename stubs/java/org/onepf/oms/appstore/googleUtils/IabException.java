// Stand-in for OpenIAB's IabException (a failed helper call and its result).
package org.onepf.oms.appstore.googleUtils;

public class IabException extends Exception {
    private final IabResult result;

    public IabException(IabResult result) {
        super(result.toString());
        this.result = result;
    }

    public IabResult getResult() {
        return result;
    }
}
