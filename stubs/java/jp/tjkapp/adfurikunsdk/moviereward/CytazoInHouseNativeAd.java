// Stand-in for the ad mediation SDK's CytazoInHouseNativeAd (not served): the view of an in-house native ad
// at the placement's size. Playing the downloaded content in it is not rebuilt: the view stays empty and
// its play reports a failure to its worker. Its image files show one after another, each for the interval.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;

public class CytazoInHouseNativeAd {
    /** The worker whose ad is shown. */
    public static NativeAdWorker_9998 inHouseWorker;
    private final FrameLayout mainView;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList<File> files = new ArrayList<>();
    public int fileIndex;
    /** Time in ms each file shows, and when the next one is due. */
    public long interval;
    public long remainingTime;
    public long nextShowTime;
    public final Runnable slideRunnable = new MultiTaskRunnable(this, 2);
    public boolean isMute;
    public boolean isPlaybackFinished;

    public CytazoInHouseNativeAd(Context context, int width, int height) {
        mainView = new FrameLayout(context);
        changeAdSize(width, height);
    }

    public static void setSAdNetworkWorker(NativeAdWorker_9998 worker) {
        inHouseWorker = worker;
    }

    public View getMainView() {
        return mainView;
    }

    public void changeAdSize(int width, int height) {
        mainView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }

    public void setupMediaPlayer() {
        if (inHouseWorker != null) {
            inHouseWorker.failedPlaying(0, "in-house ad player is not available");
        }
    }

    public void movieStart() {
    }

    public void pause() {
    }

    public void resume() {
    }

    /** Showing the file's content is not rebuilt: the view stays empty. */
    public void showFile(File file) {
        LogUtil.d("cytazo", "in-house file: " + file.getName());
    }

    public void onAllFilesShown() {
        handler.removeCallbacks(slideRunnable);
        isPlaybackFinished = true;
    }

    public void changeMuteState(boolean mute) {
        isMute = mute;
    }
}
