/*
 * One class plays two unrelated roles, and which role is valid depends on how it was built. As a
 * native ad load handler, owner is an AdLoader and argument a native ad callback, with kind
 * choosing between the loader's a and b. As a critical section, owner is an Uploader and argument
 * a TransportContext. Attempt is passed through unchanged in both roles.
 */
package app.ad.callbacks;

import com.elvovia.ad.AdLoader;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

// Serves as a native ad load handler or as an upload critical section
public final class SwitchingTask implements com.elvovia.ad.h, SynchronizationGuard.CriticalSection {
    public final Object owner;
    public final Object argument;
    public final int attempt;
    public final int kind;

    public SwitchingTask(Object owner, Object argument, int attempt, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
        this.attempt = attempt;
    }

    @Override
    public void a(com.elvovia.ad.internal.context.h context) {
        switch (kind) {
            case 0:
                ((AdLoader)this.owner).a((AdLoader.LoadNativeAdCallback)this.argument, this.attempt, context);
                break;
            default:
                ((AdLoader)this.owner).b((AdLoader.LoadNativeAdCallback)this.argument, this.attempt, context);
                break;
        }
    }

    @Override
    public Object execute() {
        // Ignores kind entirely and hands the guard whatever Uploader.f returns.
        return Uploader.f((Uploader)this.owner, (TransportContext)this.argument, this.attempt);
    }
}
