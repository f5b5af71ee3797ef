// Stand-in for the ad mediation SDK's CytazoRewardAd (not served): the screen of an in-house reward ad. It
// shows the worker's first downloaded image (a video content is not rebuilt: its play fails), gives the
// reward after the worker's close_sec, then shows a close button that closes the ad.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class CytazoRewardAd extends Activity {
    /** The worker whose ad is shown, set before the screen starts. */
    public static AdNetworkWorker_9998 sAdNetworkWorker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AdNetworkWorker_9998 worker = sAdNetworkWorker;
        sAdNetworkWorker = null;
        List<File> files = worker != null ? worker.preparedAdList() : null;
        Bitmap image = files != null && !files.isEmpty() ? BitmapFactory.decodeFile(files.get(0).getPath()) : null;
        if (image == null) {
            if (worker != null) {
                worker.failedPlaying(0, "in-house ad content cannot be shown");
            }
            finish();
            return;
        }
        FrameLayout layout = new FrameLayout(this);
        ImageView content = new ImageView(this);
        content.setImageBitmap(image);
        layout.addView(content);
        final TextView close = new TextView(this);
        close.setText("\u00d7");
        close.setVisibility(View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                worker.adClose();
                finish();
            }
        });
        layout.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(layout);
        worker.startPlaying();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                worker.finishPlaying();
                close.setVisibility(View.VISIBLE);
            }
        }, worker.getCloseSec() * 1000L);
    }
}
