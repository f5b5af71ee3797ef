// Stand-in for the ad mediation SDK's CytazoRewardAdView (not served): the image view of an in-house ad
// that plays a GIF frame by frame. No GIF is decoded here: the decoder holds no frames.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.ArrayList;

public class CytazoRewardAdView extends ImageView {
    /** The frames of a GIF and their delays in ms. */
    public static class GifDecoder {
        public int mFrameCount;
        public int mLoopCount;
        final ArrayList<Bitmap> frames = new ArrayList<>();
        final ArrayList<Integer> delays = new ArrayList<>();

        public Bitmap getFrame(int index) {
            return frames.get(index);
        }

        public int getDelay(int index) {
            return delays.get(index);
        }
    }

    public GifDecoder gifDecoder;
    public Bitmap frameBitmap;
    public Runnable frameDrawRunnable = new GifAnimationRunnable(this, 0);
    public boolean isAnimating;

    public CytazoRewardAdView(Context context) {
        super(context);
    }
}
