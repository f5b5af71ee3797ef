// Stand-in for InMobi's AdMetaInfo (not served: ad network): what a loaded ad tells of itself.
package com.inmobi.ads;

public class AdMetaInfo {
    private final String creativeId;

    AdMetaInfo(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCreativeID() {
        return creativeId;
    }
}
