// Stand-in for the ad mediation SDK's AdCallbackStatus (not served): which callbacks of one play of an ad
// have come, and which screen the ad showed on, so that a missing callback can be told.
package jp.tjkapp.adfurikunsdk.moviereward;

public class AdCallbackStatus {
    public boolean isActivityChecked;
    public boolean isStarted;
    public boolean isFinished;
    public boolean isClosed;
    public boolean isAdScreenDisplayChecking;
    public String startActivityName;
    public String adActivityName;

    /** The check needs the screen the play started from. */
    public boolean canCheckAdScreenDisplay() {
        return startActivityName != null;
    }

    public void startAdScreenDisplayCheck() {
        LogUtil.d("cytazo", "ad screen: " + adActivityName);
    }

    public String getCurrentAdScreenDisplay() {
        return adActivityName != null ? adActivityName : "";
    }
}
