/*
 * Starts the RTB full-screen activity CytazoRTBAd under Robolectric and checks which callbacks
 * reach an AdNetworkWorker.WorkerListener. The recording listener adds each callback name to
 * reported, so sequences can be compared. tearDown clears the worker in CytazoRTBAd's static field
 * and the SDK's activity, because both are static and would otherwise carry into the next test.
 */
package jp.tjkapp.adfurikunsdk.moviereward.rtb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.tjkapp.adfurikunsdk.moviereward.AdNetworkError;
import jp.tjkapp.adfurikunsdk.moviereward.AdNetworkWorker;
import jp.tjkapp.adfurikunsdk.moviereward.AdNetworkWorker_Rtb;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoSdk;
import jp.tjkapp.adfurikunsdk.moviereward.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CytazoRTBAdTest {
    private final List<String> reported = new ArrayList<>();

    @After
    public void tearDown() {
        CytazoRTBAd.sAdNetworkWorker = null;
        CytazoSdk.currentActivity = null;
    }

    private AdNetworkWorker.WorkerListener listener() {
        return new AdNetworkWorker.WorkerListener() {
            public void onPrepareSuccess(AdNetworkWorker worker) {
                reported.add("prepared");
            }

            public void onLoadFail(AdNetworkWorker worker, AdNetworkError error) {
                reported.add("load failed");
            }

            public void onStartPlaying(AdNetworkWorker worker) {
                reported.add("started");
            }

            public void onFinishPlaying(AdNetworkWorker worker) {
                reported.add("finished");
            }

            public void onFailedPlaying(AdNetworkWorker worker, CytazoMovieError error) {
                reported.add("play failed");
            }

            public void onAdClose(AdNetworkWorker worker) {
                reported.add("closed");
            }
        };
    }

    @Test
    public void givenContentShowsAndItsSkipClosesTheAdToTheListener() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CytazoSdk.initLocal(host);
        // A temporary file is set as the downloaded video path, so the activity finds a file to
        // play.
        File video = File.createTempFile("rtb", ".mp4");
        AdNetworkWorker_Rtb worker = new AdNetworkWorker_Rtb("rtb1");
        worker.workerListener = listener();
        // The content gives a 15-second duration and a media entry that the "high" argument
        // selects. The countdown later shows that 15.
        worker.setRtbContent(RtbContent.Companion.getRtbContent(
                "{\"video\": {\"duration\": 15, \"media\": {\"high\": {\"url\": \"http://localhost/v.mp4\"}}}}", "high"));
        worker.getRtbContent().getVideo().setDlVideoPath(video);

        // play starts CytazoRTBAd from the host activity. Robolectric records the intent, which is
        // then used to build and set up the ad activity.
        worker.play();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CytazoRTBAd.class.getName(), started.getComponent().getClassName());
        CytazoRTBAd ad = Robolectric.buildActivity(CytazoRTBAd.class, started).setup().get();
        assertFalse(ad.isFinishing());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.iv_skip_icon).getVisibility());
        assertEquals("15", ad.countdownText.getText().toString());

        // Tapping skip must open an AlertDialog asking for confirmation, and only its positive
        // button ends the ad.
        ad.findViewById(R.id.iv_skip_icon).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isFinishing());
        // A skipped ad reports only closed, with no finished report.
        assertEquals("[closed]", reported.toString());
    }

    @Test
    public void missingVideoFileFailsThePlayAndCloses() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CytazoSdk.initLocal(host);
        AdNetworkWorker_Rtb worker = new AdNetworkWorker_Rtb("rtb1");
        worker.workerListener = listener();
        // The content has an empty video object, so no downloaded file path is ever set on it.
        worker.setRtbContent(RtbContent.Companion.getRtbContent("{\"video\": {}}", "high"));
        // The worker is placed in the static field directly, because this activity is built
        // without a play call or intent.
        CytazoRTBAd.sAdNetworkWorker = worker;

        CytazoRTBAd ad = Robolectric.buildActivity(CytazoRTBAd.class).setup().get();
        assertTrue(ad.isFinishing());
        // The activity finishes itself during setup, reporting the play failure before the close.
        assertEquals("[play failed, closed]", reported.toString());
    }
}
