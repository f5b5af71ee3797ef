// Stand-in for Fyber's InneractiveUnitController (not served: ad network): what shows a spot's ad.
package com.fyber.inneractive.sdk.external;

public abstract class InneractiveUnitController {
    /** Why a shown ad failed. */
    public static class AdDisplayError extends Exception {
        public AdDisplayError(String message) {
            super(message);
        }
    }
}
