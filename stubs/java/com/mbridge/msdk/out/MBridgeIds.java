// Stand-in for the Mintegral SDK's MBridgeIds (not served: ad network): the placement and unit of a callback.
package com.mbridge.msdk.out;

public class MBridgeIds {
    private final String placementId;
    private final String unitId;

    public MBridgeIds(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }
}
