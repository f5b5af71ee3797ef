/*
 * Holds four untyped references plus a kind, so that one object can answer three callback
 * interfaces. Its fields are cast to whatever the invoked target method needs only at call time.
 * Which types the fields must hold depends on which callback fires and, for errors, on kind.
 */
package app.ad.callbacks;

import com.elvovia.ad.AdLoader;
import com.elvovia.ad.i_2;
import com.elvovia.ad.internal.adselector.b_2;
import com.elvovia.ad.internal.context.p;
import com.elvovia.ad.internal.context.q;
import com.elvovia.ad.internal.context.s_2;
import com.elvovia.ad.internal.l_2;

// Dispatches ad selection and load results; kind selects the handler
public final class AdLoadDispatcher implements q, com.elvovia.ad.internal.context.c, p {
    public final Object target;
    public final Object context;
    public final Object soundState;
    public final Object listener;
    public final int kind;

    public AdLoadDispatcher(int kind, Object target, Object context, Object soundState, Object listener) {
        this.kind = kind;
        this.target = target;
        this.context = context;
        this.soundState = soundState;
        this.listener = listener;
    }

    /**
     * Ignores kind: target must be an ad selector, and context, soundState and listener are passed
     * on together with the received state.
     */
    @Override
    public void a(s_2 state) {
        ((com.elvovia.ad.internal.adselector.a_2)this.target).a(
                (com.elvovia.ad.internal.context.f_2)this.context,
                (com.elvovia.ad.internal.soundstate.a_2)this.soundState,
                (b_2)this.listener,
                state);
    }

    @Override
    public void a(l_2 error) {
        switch (kind) {
            case 0:
                ((AdLoader)this.target).a((com.elvovia.ad.internal.ad.b_2)this.context,
                        (com.elvovia.ad.internal.context.g_2)this.soundState, (i_2)this.listener, error);
                break;
            // Any nonzero kind reads context and soundState as different types than case 0 does,
            // so a mismatched pair throws ClassCastException here.
            default:
                ((AdLoader)this.target).a((com.elvovia.ad.internal.ad.a_2)this.context,
                        (s_2)this.soundState, (i_2)this.listener, error);
        }
    }
}
