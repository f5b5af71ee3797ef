/*
 * A static facade that routes recorder calls, mostly to NougatRecorder. The recording lifecycle,
 * microphone, playback and posting calls go there unchanged. The recorder switch and the upload
 * queue go to LobiRecAPI, and logging and secret mode go to LobiRec. The class holds no state of
 * its own, so any required call order or shared state lives in those classes.
 */
package com.melvodor.lobi.libnakamap.rec.nougat;

import android.app.Activity;
import android.net.Uri;

import com.melvodor.lobi.libnakamap.rec.LobiRec;
import com.melvodor.lobi.libnakamap.rec.LobiRecAPI;

/**
 * RecデバイスがNougat以降の場合に呼び出す
 */
public class LobiRecNougatCocos2dx {
    /**
     * The constructor is private and every member is static, so the class is used only through its
     * static methods.
     */
    private LobiRecNougatCocos2dx() {
    }

    public static void setup(Activity activity) {
        NougatRecorder.setup(activity);
    }

    /**
     * The switch is read from LobiRecAPI, not from NougatRecorder, even though recording itself
     * goes through NougatRecorder.
     */
    public static boolean getRecorderSwitch() {
        return LobiRecAPI.getRecorderSwitch();
    }

    public static void setRecorderSwitch(boolean recorderSwitch) {
        LobiRecAPI.setRecorderSwitch(recorderSwitch);
    }

    public static void setStickyRecording(boolean sticky) {
        NougatRecorder.setStickyRecording(sticky);
    }

    public static boolean isSupported() {
        return NougatRecorder.isSupported();
    }

    /**
     * Always returns 0 without querying any recorder, so callers never receive any other error
     * code through this method.
     */
    public static int checkError() {
        return 0;
    }

    public static void showDownloadLobiDialog() {
        NougatRecorder.showDownloadLobiDialog();
    }

    public static boolean openLobiPlayActivity() {
        return NougatRecorder.openLobiPlayActivity();
    }

    public static boolean openLobiPlayActivity(String postId, String nakamaId, boolean isLive, String eventFields) {
        return NougatRecorder.openLobiPlayActivity(postId, nakamaId, isLive, eventFields);
    }

    /**
     * Returns whatever the no-argument overload would return for the same recorder state.
     */
    public static boolean openLobiPlayActivity(Uri landingUri) {
        // the landing URI is not used here
        return NougatRecorder.openLobiPlayActivity();
    }

    public static boolean openLobiPlayActivityWithEventFields(String eventFields) {
        return NougatRecorder.openLobiPlayActivityWithEventFields(eventFields);
    }

    public static boolean removeUnretainedVideo() {
        return NougatRecorder.removeUnretainedVideo();
    }

    public static boolean openPostVideoActivity(final String description, final String nakamaId,
                                                final long activityId, final String path, final String eventFields) {
        return NougatRecorder.openPostVideoActivity(description, nakamaId, activityId, path, eventFields);
    }

    public static void prepareRecorder() {
        NougatRecorder.prepareRecorder();
    }

    /**
     * The start, pause, resume, stop and reset calls pass straight through with no checks here, so
     * the order they are called in is left to NougatRecorder.
     */
    public static void startRecording() {
        NougatRecorder.startRecording();
    }

    public static void pauseRecording() {
        NougatRecorder.pauseRecording();
    }

    public static void resumeRecording() {
        NougatRecorder.resumeRecording();
    }

    public static void stopRecording() {
        NougatRecorder.stopRecording();
    }

    public static void resetRecorder() {
        NougatRecorder.resetRecorder();
    }

    /**
     * Logging is switched on LobiRec rather than on NougatRecorder.
     */
    public static void setLoggingEnable(boolean enable) {
        LobiRec.setLoggingEnable(enable);
    }

    public static boolean getMicEnable() {
        return NougatRecorder.getMicEnable();
    }

    public static void setMicEnable(boolean enable) {
        NougatRecorder.setMicEnable(enable);
    }

    public static boolean isSupportedMicDisable() {
        return NougatRecorder.isSupportedMicDisable();
    }

    /**
     * The state queries report NougatRecorder's state directly, since this class caches nothing.
     */
    public static boolean isPrepareRecording() {
        return NougatRecorder.isPrepareRecording();
    }

    public static boolean isCapturing() {
        return NougatRecorder.isCapturing();
    }

    public static boolean isPaused() {
        return NougatRecorder.isPaused();
    }

    public static void setSecretMode(boolean secretMode) {
        LobiRec.setSecretMode(secretMode);
    }

    /**
     * The upload queue count and clearing both use LobiRecAPI.
     */
    public static int uploadQueueCount() {
        return LobiRecAPI.uploadQueueCount();
    }

    public static void removeAllUploadingVideos() {
        LobiRecAPI.removeAllUploadingVideos();
    }

    public static boolean shouldUseRecAfterNougat() {
        return NougatRecorder.shouldUseRecAfterNougat();
    }

    public static boolean hasMovie() {
        return NougatRecorder.hasMovie();
    }
}
