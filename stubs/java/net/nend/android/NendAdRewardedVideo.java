// Stand-in for nend's NendAdRewardedVideo (not served: ad network): a rewarded video ad.
package net.nend.android;

import android.content.Context;

public class NendAdRewardedVideo extends NendAdVideo {
    public NendAdRewardedVideo(Context context, int spotId, String apiKey) {
        super(context, spotId, apiKey);
    }
}
