// Stand-in for the ad mediation SDK's AdMobNativeAd (not served): an AdMob native ad as its worker loads
// it: the loaded ad, the callbacks of its video, and the listener told of the load.
package jp.tjkapp.adfurikunsdk.moviereward;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.NativeAd;

public class AdMobNativeAd {
    public interface Listener {
        void onLoadSuccess(NativeAd nativeAd, boolean hasVideo);
    }

    public class VideoCallbacks extends VideoController.VideoLifecycleCallbacks {
    }

    public NativeAd nativeAd;
    public Listener listener;
}
