// Stand-in for the ad mediation SDK's CytazoCrashReportHandler (not served): puts CrashReportExceptionHandler
// in front of the app's uncaught-exception handler, which it keeps and hands each crash on to.
package jp.tjkapp.adfurikunsdk.moviereward;

public class CytazoCrashReportHandler {
    public static Thread.UncaughtExceptionHandler defaultHandler;

    public static void install() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof CrashReportExceptionHandler) {
            return;
        }
        defaultHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportExceptionHandler(new CytazoCrashReportHandler()));
    }
}
