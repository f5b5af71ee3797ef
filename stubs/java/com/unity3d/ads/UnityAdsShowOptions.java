// Stand-in for Unity Ads' UnityAdsShowOptions (not served: ad network): the object id of the load to show.
package com.unity3d.ads;

public class UnityAdsShowOptions {
    private String objectId;

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
