/*
 * Forwards each list it receives to OverlayControllerImpl.a together with the captured controller,
 * and returns that call's result.
 */
package androidx.window.embedding;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class g_2 implements Function1 {
    public final OverlayControllerImpl controller;

    public g_2(OverlayControllerImpl overlayControllerImpl) {
        this.controller = overlayControllerImpl;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return OverlayControllerImpl.a(this.controller, (List) obj);
    }
}
