// Stand-in for the ad mediation SDK's CytazoInHouseNativeAd (not served): the view of an in-house native ad
// at the placement's size. Its image files show one after another, each for the worker's close time, and
// the end of the last one finishes the play; a click goes to the SDK's in-house ad click step. Playing movie
// content in it is not rebuilt: such a play reports a failure to its worker.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

public class CytazoInHouseNativeAd {
    /** The worker whose ad is shown. */
    public static NativeAdWorker_9998 inHouseWorker;
    /** The worker that made this view (the one set last, as the worker sets it before making the view). */
    private final NativeAdWorker_9998 worker = inHouseWorker;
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
        mainView.setOnClickListener(new AdClickListener(this, 1));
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
        if (worker.isImageContents() != 1) {
            worker.failedPlaying(0, "in-house movie player is not available");
            return;
        }
        files.clear();
        files.addAll(worker.preparedAdList());
        fileIndex = -1;
        interval = worker.getCloseSec() * 1000L;
        slideRunnable.run();
    }

    public void movieStart() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void showFile(File file) {
        ImageView image = new ImageView(mainView.getContext());
        image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        mainView.removeAllViews();
        mainView.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void onAllFilesShown() {
        handler.removeCallbacks(slideRunnable);
        isPlaybackFinished = true;
        worker.finishPlaying();
    }

    public void changeMuteState(boolean mute) {
        isMute = mute;
    }
}
