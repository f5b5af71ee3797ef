// Stand-in for the ad mediation SDK's EventErrorInfo (not served): the error an event reports.
package jp.tjkapp.adfurikunsdk.moviereward;

public class EventErrorInfo {
    public final String type;
    public final int code;
    public final String message;

    public EventErrorInfo(String type, int code, String message) {
        this.type = type;
        this.code = code;
        this.message = message;
    }
}
