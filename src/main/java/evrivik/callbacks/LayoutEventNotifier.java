/*
 * Adapts one of two listener and ad pairs to the i_2 callback interface: the constructor stores
 * the listener, the ad and a kind selector, and a() casts both and forwards them to the matching
 * static i_2.b overload.
 */
package evrivik.callbacks;

import com.elvovia.ad.EvriVikCustomLayout;
import com.elvovia.ad.EvriVikCustomLayoutEventListener;
import com.elvovia.ad.EvriVikInterface;
import com.elvovia.ad.EvriVikNative;
import com.elvovia.ad.EvriVikNativeEventListener;
import com.elvovia.ad.internal.i_2;

public final class LayoutEventNotifier implements i_2 {
    public final EvriVikInterface ad;
    public final Object target;
    public final int kind;

    public LayoutEventNotifier(final Object target, final EvriVikInterface ad, final int kind) {
        this.kind = kind;
        this.target = target;
        this.ad = ad;
    }

    @Override
    public final void a() {
        // Kind 0 takes the custom-layout pair and any other value takes the native pair, so the
        // stored objects must match the kind or the casts throw ClassCastException.
        switch (this.kind) {
            case 0 -> i_2.b((EvriVikCustomLayoutEventListener)this.target, (EvriVikCustomLayout)this.ad);
            default -> i_2.b((EvriVikNativeEventListener)this.target, (EvriVikNative)this.ad);
        }
    }
}
