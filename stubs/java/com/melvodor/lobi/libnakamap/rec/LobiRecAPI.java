// Stand-in for the Lobi SDK's LobiRecAPI (not served): the recorder switch and the upload queue, which
// stays empty because videos are never uploaded to the Lobi service here.
package com.melvodor.lobi.libnakamap.rec;

public class LobiRecAPI {
    private static boolean recorderSwitch = true;

    public static boolean getRecorderSwitch() {
        return recorderSwitch;
    }

    public static void setRecorderSwitch(boolean on) {
        recorderSwitch = on;
    }

    public static int uploadQueueCount() {
        return 0;
    }

    public static void removeAllUploadingVideos() {
    }
}
