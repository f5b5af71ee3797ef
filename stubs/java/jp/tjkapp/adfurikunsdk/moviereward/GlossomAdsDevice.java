// Stand-in for the ad mediation SDK's GlossomAdsDevice (not served): the device's web user agent.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.webkit.WebSettings;

import java.util.function.Consumer;

public class GlossomAdsDevice {
    public static void loadUserAgent(Context context, Consumer<String> listener) {
        String userAgent = System.getProperty("http.agent", "");
        if (context != null) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (RuntimeException e) {
            }
        }
        listener.accept(userAgent);
    }
}
