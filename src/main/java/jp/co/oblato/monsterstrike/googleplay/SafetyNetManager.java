/*
 * Keeps a static reCAPTCHA status: starting a check sets it to 2, and resuming turns a status of 1
 * into -3.
 */
package jp.co.oblato.monsterstrike.googleplay;

public class SafetyNetManager {
    public static int recaptchaStatus = 0;
    private static final int ST_RECAPTCHA_CHECKING = 2;

    public static int GetRecaptchaStatus() {
        return recaptchaStatus;
    }
    public static String GetRecaptchaToken() {
        return "";
    }

    public static void StartRecaptchaCheck() {
        recaptchaStatus = ST_RECAPTCHA_CHECKING;
    }

    public static void onResume() {
        if (recaptchaStatus == 1) {
            recaptchaStatus = -3;
        }
    }
}
