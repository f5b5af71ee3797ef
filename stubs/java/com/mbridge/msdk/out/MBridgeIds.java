// Stand-in for the Mintegral SDK's MBridgeIds (not served: ad network): the placement and unit of a callback.
package com.mbridge.msdk.out;

public class MBridgeIds {
    private final String mPlacementId;
    private final String mUnitId;

    public MBridgeIds(String placementId, String unitId) {
        mPlacementId = placementId;
        mUnitId = unitId;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public String getUnitId() {
        return mUnitId;
    }
}
