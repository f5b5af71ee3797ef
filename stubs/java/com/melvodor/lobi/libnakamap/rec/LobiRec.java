// Stand-in for the Lobi SDK's LobiRec (not served): the recorder's broadcast names and switches.
package com.melvodor.lobi.libnakamap.rec;

public class LobiRec {
    public static final String ACTION_FINISH_POST_VIDEO_ACTIVITY = "com.melvodor.lobi.rec.ACTION_FINISH_POST_VIDEO_ACTIVITY";
    public static final String EXTRA_FINISH_POST_VIDEO_ACTIVITY_TRY_POST = "try_post";

    static boolean loggingEnable;
    static boolean secretMode;

    public static void setLoggingEnable(boolean enable) {
        loggingEnable = enable;
    }

    public static void setSecretMode(boolean secret) {
        secretMode = secret;
    }
}
