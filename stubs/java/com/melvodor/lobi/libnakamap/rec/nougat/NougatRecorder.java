// Stand-in for the Lobi SDK's NougatRecorder (not served): the screen recorder's state (prepared,
// capturing, paused, a movie kept after a stop) without capturing any frames. Posting a movie asks
// for the user's name (ConfirmUserNameDialog) and then reports the end of the post screen through the
// LobiRec finish broadcast. The Lobi app is never installed, so Lobi Play does not open.
package com.melvodor.lobi.libnakamap.rec.nougat;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.melvodor.lobi.libnakamap.components.ConfirmUserNameDialog;
import com.melvodor.lobi.libnakamap.rec.LobiRec;
import com.melvodor.lobi.libnakamap.rec.LobiRecAPI;

public class NougatRecorder {
    private static Activity activity;
    private static boolean sticky;
    private static boolean micEnable = true;
    private static boolean prepared;
    private static boolean capturing;
    private static boolean paused;
    private static boolean movie;

    public static void setup(Activity a) {
        activity = a;
    }

    public static void setStickyRecording(boolean s) {
        sticky = s;
    }

    public static boolean shouldUseRecAfterNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isSupported() {
        return activity != null && shouldUseRecAfterNougat();
    }

    public static void showDownloadLobiDialog() {
    }

    public static boolean openLobiPlayActivity() {
        return false;
    }

    public static boolean openLobiPlayActivity(String postId, String nakamaId, boolean isLive, String eventFields) {
        return false;
    }

    public static boolean openLobiPlayActivityWithEventFields(String eventFields) {
        return false;
    }

    public static boolean removeUnretainedVideo() {
        boolean had = movie;
        movie = false;
        return had;
    }

    public static boolean openPostVideoActivity(String description, String nakamaId, long activityId, String path, String eventFields) {
        final Activity a = activity;
        if (a == null || !movie) {
            return false;
        }
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ConfirmUserNameDialog(a, new ConfirmUserNameDialog.Callback() {
                    @Override
                    public void onSuccess() {
                        a.sendBroadcast(new Intent(LobiRec.ACTION_FINISH_POST_VIDEO_ACTIVITY)
                                .setPackage(a.getPackageName())
                                .putExtra(LobiRec.EXTRA_FINISH_POST_VIDEO_ACTIVITY_TRY_POST, true));
                    }
                });
            }
        });
        return true;
    }

    public static void prepareRecorder() {
        prepared = isSupported() && LobiRecAPI.getRecorderSwitch();
    }

    public static void startRecording() {
        if (prepared && !capturing) {
            capturing = true;
            paused = false;
        }
    }

    public static void pauseRecording() {
        if (capturing) {
            paused = true;
        }
    }

    public static void resumeRecording() {
        paused = false;
    }

    public static void stopRecording() {
        if (capturing) {
            capturing = false;
            paused = false;
            movie = true;
        }
    }

    public static void resetRecorder() {
        prepared = false;
        capturing = false;
        paused = false;
        movie = false;
    }

    public static boolean getMicEnable() {
        return micEnable;
    }

    public static void setMicEnable(boolean enable) {
        micEnable = enable;
    }

    public static boolean isSupportedMicDisable() {
        return true;
    }

    public static boolean isPrepareRecording() {
        return prepared;
    }

    public static boolean isCapturing() {
        return capturing;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static boolean hasMovie() {
        return movie;
    }
}
