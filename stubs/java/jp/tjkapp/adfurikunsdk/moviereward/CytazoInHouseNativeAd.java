// Stand-in for the ad mediation SDK's CytazoInHouseNativeAd (not served): the view of an in-house native ad
// at the placement's size. Playing the downloaded content in it is not rebuilt: the view stays empty and
// its play reports a failure to its worker.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class CytazoInHouseNativeAd {
    private static NativeAdWorker_9998 sAdNetworkWorker;
    private final FrameLayout mainView;

    public CytazoInHouseNativeAd(Context context, int width, int height) {
        mainView = new FrameLayout(context);
        changeAdSize(width, height);
    }

    public static void setSAdNetworkWorker(NativeAdWorker_9998 worker) {
        sAdNetworkWorker = worker;
    }

    public static NativeAdWorker_9998 getInHouseWorker() {
        return sAdNetworkWorker;
    }

    public View getMainView() {
        return mainView;
    }

    public void changeAdSize(int width, int height) {
        mainView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }

    public void setupMediaPlayer() {
        if (sAdNetworkWorker != null) {
            sAdNetworkWorker.failedPlaying(0, "in-house ad player is not available");
        }
    }

    public void movieStart() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
