// Stand-in for Pangle's PAGBiddingRequest (not served: ad network): the slot a bidding token is asked for.
package com.bytedance.sdk.openadsdk.api.bidding;

public class PAGBiddingRequest {
    private String slotId;
    private String adxId;

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setAdxId(String adxId) {
        this.adxId = adxId;
    }
}
