// Stand-in for the ad mediation SDK's GlossomAdsDevice (not served): the device's web user agent, read and
// saved through the SDK's init step.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;

import java.util.function.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public class GlossomAdsDevice {
    public static void loadUserAgent(Context context, Consumer<String> listener) {
        Ref.ObjectRef<String> userAgent = new Ref.ObjectRef<>();
        userAgent.element = System.getProperty("http.agent", "");
        if (context == null) {
            listener.accept(userAgent.element);
            return;
        }
        Function1<String, Unit> received = value -> {
            listener.accept(value);
            return Unit.INSTANCE;
        };
        new SdkInitRunnable(7, userAgent, context, context, received).run();
    }
}
