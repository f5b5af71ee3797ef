// Stand-in for AdColony's AdColonyInterstitial (not served: ad network): a filled interstitial. No
// request is filled here, so none is ever made.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String zoneId;
    private boolean destroyed;

    AdColonyInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }

    public boolean isExpired() {
        return destroyed;
    }

    public boolean show() {
        return false;
    }

    public boolean cancel() {
        return false;
    }

    public boolean destroy() {
        destroyed = true;
        return true;
    }
}
