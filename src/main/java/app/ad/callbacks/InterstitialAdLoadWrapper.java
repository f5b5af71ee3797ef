/*
 * Keeps an interstitial load callback until the loader supplies a context, then passes both to
 * loader.b for kind 0 or to loader.a for any other kind.
 */
package app.ad.callbacks;

import com.elvovia.ad.AdLoader;

// Passes an interstitial ad load result to the loader; kind selects the handler
public final class InterstitialAdLoadWrapper implements com.elvovia.ad.h {
    public final AdLoader.LoadInterstitialAdCallback callback;
    public final AdLoader loader;
    public final int kind;

    /**
     * Kind is fixed at construction, so one instance routes every context it receives to the same
     * loader method.
     */
    public InterstitialAdLoadWrapper(AdLoader loader, AdLoader.LoadInterstitialAdCallback callback, int kind) {
        this.kind = kind;
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public final void a(com.elvovia.ad.internal.context.h context) {
        switch (kind) {
            case 0:
                this.loader.b(this.callback, context);
                break;
            default:
                this.loader.a(this.callback, context);
                break;
        }
    }
}
