/*
 * Routes reward callbacks the same way: a context delivered by the loader goes with the callback
 * to loader.b when kind is 0, and to loader.a otherwise.
 */
package app.ad.callbacks;

import com.elvovia.ad.AdLoader;

// Passes a reward ad load result to the loader; kind selects the handler
public final class RewardAdLoadWrapper implements com.elvovia.ad.h {
    public final AdLoader.LoadRewardAdCallback callback;
    public final AdLoader loader;
    public final int kind;

    public RewardAdLoadWrapper(AdLoader loader, AdLoader.LoadRewardAdCallback callback, int kind) {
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
            // Negative and large kinds also land here.
            default:
                this.loader.a(this.callback, context);
                break;
        }
    }
}
