/*
 * Holds a banner load callback and its slot. When the loader hands back a context, the callback,
 * slot and context are routed into one of two loader methods chosen by kind.
 */
package app.ad.callbacks;

import com.elvovia.ad.AdLoader;

// Passes a banner ad load result to the loader; kind selects the handler
public final class BannerAdLoadWrapper implements com.elvovia.ad.h {
    public final AdLoader.LoadBannerAdCallback callback;
    public final int slot;
    public final AdLoader loader;
    public final int kind;

    public BannerAdLoadWrapper(AdLoader loader, AdLoader.LoadBannerAdCallback callback, int slot, int kind) {
        this.kind = kind;
        this.loader = loader;
        this.callback = callback;
        this.slot = slot;
    }

    @Override
    public final void a(com.elvovia.ad.internal.context.h context) {
        switch (kind) {
            case 0:
                this.loader.b(this.callback, this.slot, context);
                break;
            // Any kind other than 0 goes to loader.a, with the same arguments that case 0 passes
            // to loader.b.
            default:
                this.loader.a(this.callback, this.slot, context);
                break;
        }
    }
}
