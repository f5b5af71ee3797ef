/*
 * Holds a set of zero-argument tasks, with type choosing which one runs. Types 0 to 7 each run one
 * static check on SafeActivityEmbeddingComponentProvider and box the boolean result. Type 8 tries
 * to build an extension-based window layout backend and returns null when it cannot. Type 9
 * returns Unit. Type 10 always throws SerializationException. Any other type sends a click
 * tracking event to a static ad-network worker when one is set.
 */
package androidx.window.embedding;

import androidx.window.core.ConsumerAdapter;
import androidx.window.extensions.layout.WindowLayoutComponent;
import androidx.window.layout.SafeWindowLayoutComponentProvider;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.adapter.extensions.ExtensionWindowBackend;
import androidx.window.layout.adapter.extensions.ExtensionWindowBackendApi0;

import jp.tjkapp.adfurikunsdk.moviereward.AdNetworkWorker_Rtb;
import jp.tjkapp.adfurikunsdk.moviereward.rtb.CytazoRTBAd;
import jp.tjkapp.adfurikunsdk.moviereward.rtb.RtbTrackingEventType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.serialization.SerializationException;

public final class i_2 implements Function0 {
    public final int type;

    public i_2(int i) {
        this.type = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Shared by cases 0 to 7, each of which stores one provider check here before boxing it.
        boolean valid;
        switch (this.type) {
            case 0:
                valid = SafeActivityEmbeddingComponentProvider.H();
                return Boolean.valueOf(valid);
            case 1:
                valid = SafeActivityEmbeddingComponentProvider.K();
                return Boolean.valueOf(valid);
            case 2:
                valid = SafeActivityEmbeddingComponentProvider.r();
                return Boolean.valueOf(valid);
            case 3:
                valid = SafeActivityEmbeddingComponentProvider.k();
                return Boolean.valueOf(valid);
            case 4:
                valid = SafeActivityEmbeddingComponentProvider.R();
                return Boolean.valueOf(valid);
            case 5:
                valid = SafeActivityEmbeddingComponentProvider.C();
                return Boolean.valueOf(valid);
            case 6:
                valid = SafeActivityEmbeddingComponentProvider.z();
                return Boolean.valueOf(valid);
            case 7:
                valid = SafeActivityEmbeddingComponentProvider.L();
                return Boolean.valueOf(valid);
            case 8:
                WindowInfoTracker.Companion companion = WindowInfoTracker.Companion.a;
                ExtensionWindowBackendApi0 extensionWindowBackendApi0 = null;
                try {
                    ClassLoader classLoader = WindowInfoTracker.class.getClassLoader();
                    // A null class loader skips the provider, so the result stays null.
                    SafeWindowLayoutComponentProvider safeWindowLayoutComponentProvider = classLoader != null ? new SafeWindowLayoutComponentProvider(classLoader, new ConsumerAdapter(classLoader)) : null;
                    if (safeWindowLayoutComponentProvider != null) {
                        // The layout component can be null, and the backend is built only when it
                        // is present.
                        WindowLayoutComponent component = safeWindowLayoutComponentProvider.a();
                        if (component != null) {
                            extensionWindowBackendApi0 = ExtensionWindowBackend.Companion.a(component, new ConsumerAdapter(classLoader));
                        }
                    }
                } catch (Throwable unused) {
                }
                // Null comes back for a missing class loader, a missing component, or any
                // Throwable thrown during the lookup, since the empty catch swallows it.
                return extensionWindowBackendApi0;
            case 9:
                return Unit.INSTANCE;
            case 10:
                // Fires on every call, so this type can never return normally.
                throw new SerializationException("It is not possible to retrieve an array serializer using KClass alone, use KType instead or ArraySerializer factory");
            default:
                AdNetworkWorker_Rtb adNetworkWorker_Rtb = CytazoRTBAd.G;
                // If no worker is held in the static field, no event is sent and only Unit is
                // returned.
                if (adNetworkWorker_Rtb != null) {
                    adNetworkWorker_Rtb.sendTracking(RtbTrackingEventType.CLICK_ENDCARD);
                }
                return Unit.INSTANCE;
        }
    }
}
