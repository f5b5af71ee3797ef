/*
 * Runnable that defers a call to one of two static a_2 methods, passing the stored b_2 ad selector
 * and l_2 argument.
 */
package evrivik.dispatch;

import com.elvovia.ad.internal.adselector.a_2;
import com.elvovia.ad.internal.adselector.b_2;
import com.elvovia.ad.internal.l_2;

public final class AdSelectorTask implements Runnable {
    public final b_2 adSelector;
    public final l_2 request;
    public final int kind;

    public AdSelectorTask(final b_2 adSelector, final l_2 request, final int kind) {
        this.kind = kind;
        this.adSelector = adSelector;
        this.request = request;
    }

    @Override
    public final void run() {
        // Kind 0 calls a_2.e and every other value calls a_2.b, so the same pair can be queued for
        // either path.
        switch (this.kind) {
            case 0 -> a_2.e(this.adSelector, this.request);
            default -> a_2.b(this.adSelector, this.request);
        }
    }
}
